/*
 * Shows one article of a list and decides whether its content may be displayed, based on the
 * user's remaining reading allowance. onActivityCreated picks a path: articles from the reader app
 * are shown at once, favorites reuse the allowance stored with their history entry, online
 * articles fetch the allowance from the server, and offline articles fall back to history.
 * onArticleRemainingTimeListener then updates the allowance label and either shows the content,
 * hides it, or calls the mark-read API, whose callback onArticleRead shows the content and adds
 * the article to history. The magazine buttons look up a store by title and send its magazine list
 * to magazinHandler, either after an online load or replayed from the cached map, and the handler
 * opens a detail dialog. The base class supplies articleList, selectedPos, categoryTitle and the
 * views these steps share.
 */
package com.jaldatix.storyboard3.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.article.Article;
import com.ee.jaldatix.core.dto.article.ArticleDTO;
import com.ee.jaldatix.core.dto.article.ArticleReadDto;
import com.ee.jaldatix.core.dto.article.ArticleRemainingTimeDto;
import com.ee.jaldatix.core.dto.magazine.Magazine;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.dto.store.StoreDto;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.SubscriptionActivity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import nl.jaldatix.tagmanager.TagManagerUtil;

public class ArticleDetailFragment extends com.ee.jaldatix.core.fragments.ArticleDetailFragment
        implements Article.OnArticleRemainingTimeListener, Article.OnArticleReadListener {
    /**
     * Last non-null allowance received; a later null callback still renders from this value.
     */
    private ArticleRemainingTimeDto articleRemainingTimeDto = null;
    PopupWindow popupWindow;

    public ArticleDetailFragment(List<ArticleDTO> arrArticles, int articlePos, String cat_title,
                                 boolean isfav) {
        super(arrArticles, articlePos, cat_title, isfav);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Content stays hidden until one of the branches below calls showArticleContent.
        hideAll();
        if (null != progressDialog)
            progressDialog.show();
        // Header details are filled before the allowance is known, so the screen is not blank
        // while the request runs.
        setDetails(articleList.get(selectedPos));
        // If the Article is from Reader App then no need to make History API
        // call also no need to call GET_REMAINING_TIME_API call.
        if (articleList.get(selectedPos).isFromReader) {
            showArticleContent();
            hideContentForReader();
        } else {
            // A history entry means the article was read before, so it can be shown without
            // passing through the mark-read step.
            ArticleDTO historyArticle = FileUtility.getHistoryArticle(
                    Core.getInstance().getCoreSetup().getAppContext(),
                    articleList.get(selectedPos).articleId);
            if (isFavorite) {
                // If Article is from Favorite then no need to make History API
                // call also no need to call GET_REMAINING_TIME_API call
                showArticleContent();
                // With no history entry this passes null, and the callback only renders if an
                // earlier allowance is held in the field.
                onArticleRemainingTimeListener(historyArticle != null ? historyArticle.remainingTimeDto : null);
            } else {
                // Check for Internet and make the GET_REMAIN_TIME_API Call
                if (InternetUtility.isInternetAvailable(getActivity())) {

                    String ApiUrl = CoreApiConstants.getArticleRemainingTimeURL(
                            Core.getInstance().getCoreSetup().getVariableStoreMainKey(),
                            CoreApiConstants.getDeviceId(Core.getInstance().getCoreSetup().getAppContext()));
                    String encodedTitle = categoryTitle;
                    try {
                        // The field keeps the raw title, which makeArticleAsRead encodes itself.
                        // UTF-8 is always supported, so the catch keeps the raw title only in
                        // theory.
                        encodedTitle = URLEncoder.encode(categoryTitle, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Asynchronous; the result arrives in onArticleRemainingTimeListener through
                    // this listener.
                    Article.getArticleRemainingTime(ApiUrl + "&cat=" + encodedTitle, this);
                } else {
                    // Offline and never read: nothing is shown, and the content stays hidden.
                    if (historyArticle != null) {
                        showArticleContent();
                        onArticleRemainingTimeListener(historyArticle.remainingTimeDto);
                    }

                }

            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * @param articleID = Article ID whose content has to be fetched from API
     * @param catTitle  = Article Category Title
     */
    private void makeArticleAsRead(int articleID, String catTitle) {
        // Logs the request with a start time; onArticleRead logs the end time, so the pair
        // measures the call.
        CommonUtility.showLog("Article MarkHistory = " + CoreApiConstants.getMarkArticleReadURL(
                Core.getInstance().getCoreSetup().getVariableStoreMainKey(), articleID,
                CoreApiConstants.getDeviceId(Core.getInstance().getCoreSetup().getAppContext()))
                + "\n StartTime =" + System.currentTimeMillis());
        try {
            // Encoding keeps reserved characters out of the query, e.g. "Sport & Life" becomes
            // "Sport+%26+Life", so the & does not split the parameter.
            catTitle = URLEncoder.encode(catTitle, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The server's answer comes back in onArticleRead.
        Article.markArticleAsRead(
                CoreApiConstants.getMarkArticleReadURL(
                        Core.getInstance().getCoreSetup().getVariableStoreMainKey(), articleID,
                        CoreApiConstants.getDeviceId(Core.getInstance().getCoreSetup().getAppContext()))
                        + "&cat=" + catTitle, this);
    }

    /**
     * Matches the store title case-insensitively and acts on the first match only. Both the online
     * and offline paths end in magazinHandler, which dismisses the progress dialog. progressDialog
     * must be non-null here.
     */
    private void loadMagazine(String magazineName) {
        // show progress dialog
        progressDialog.show();
        // Retrieve the stored Store Details
        List<StoreDto> storesList = FileUtility
                .getStores(Core.getInstance().getCoreSetup().getAppContext());
        HashMap<String, List<MagazineDetailDto>> magazineStoreHash = FileUtility
                .getMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
        // Find out the store key of the store with the given name
        for (int i = 0; i < storesList.size(); i++) {
            if (storesList.get(i).storeTitle.equalsIgnoreCase(magazineName)) {
                String magazineUrl = CoreApiConstants.getMagazines(storesList.get(i).storeKey);
                // Online: the loader delivers the store's magazines to magazinHandler, which
                // closes the dialog.
                if (InternetUtility.isInternetAvailable(getActivity()))
                    Magazine.startLoadingStoreMagazines(getActivity(), magazinHandler,
                            storesList.get(i).storeKey, true);
                else {
                    progressDialog.dismiss();
                    // A stored map that lacks this URL posts nothing; the no-internet alert
                    // appears only when no map has been stored at all.
                    if (magazineStoreHash != null) {
                        if (magazineStoreHash.containsKey(magazineUrl)) {
                            Message msg = Message.obtain();
                            Bundle magazineBundle = new Bundle();
                            // These keys are the ones magazinHandler reads back.
                            magazineBundle.putString("magazineUrl", magazineUrl);
                            magazineBundle.putBoolean("magazineLastStore", true);
                            magazineBundle.putSerializable("magazineList",
                                    (Serializable) magazineStoreHash.get(magazineUrl));
                            msg.setData(magazineBundle);
                            try {
                                // Queues the message on the handler's own looper, so the cached
                                // list goes through the same code as a freshly loaded one.
                                new Messenger(magazinHandler).send(msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } else
                        CommonUtility.showAlert(getActivity(),
                                getString(R.string.no_internet_title),
                                getString(R.string.no_internet_message));
                }
                // Stops after the first matching store, so the dismiss below runs only when no
                // title matched.
                return;
            }
        }
        // No stored store has that title: nothing loads, so the dialog goes.
        progressDialog.dismiss();
    }

    @SuppressLint("HandlerLeak")
    Handler magazinHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(android.os.Message msg) {
            progressDialog.dismiss();
            Bundle magazinesBundle = msg.getData();
            String url = magazinesBundle.getString("magazineUrl");
            List<MagazineDetailDto> magazineDetailList = (List<MagazineDetailDto>) magazinesBundle
                    .getSerializable("magazineList");
            magazinesBundle.getBoolean("magazineLastStore", false);
            HashMap<String, List<MagazineDetailDto>> magazineStoreHash = FileUtility
                    .getMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
            // First load with nothing stored yet: start an empty map.
            if (magazineStoreHash == null)
                magazineStoreHash = new HashMap<String, List<MagazineDetailDto>>();
            if (url != null && magazineDetailList != null) {
                magazineStoreHash.put(url, magazineDetailList);
                FileUtility.addMagazine(Core.getInstance().getCoreSetup().getAppContext(),
                        magazineStoreHash);
            }

            // An empty or missing list opens no dialog.
            if (magazineDetailList != null && magazineDetailList.size() > 0) {
                showMagazineDialog(magazineDetailList.get(0));
            }

        }
    };

    /**
     * Removes any fragment already tagged "detail_dialog" in the same transaction before showing,
     * so only one such dialog is attached at a time; callSubscription uses the same tag.
     */
    private void showMagazineDialog(MagazineDetailDto magazineDetailDto) {
        MagazineDetailDialogFragment dialogFragment = new MagazineDetailDialogFragment(
                magazineDetailDto, null);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        MagazineDetailDialogFragment prev = (MagazineDetailDialogFragment) fragmentManager
                .findFragmentByTag("detail_dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        dialogFragment.show(fragmentTransaction, "detail_dialog");
    }

    @Override
    public void onClick(View v) {
        // Ids not matched here fall through to the base class handler.
        boolean handled = true;

        int viewId = v.getId();
        if (viewId == R.id.article_detail_close_iv) {
            // Restores the search view, then pops this fragment off the back stack.
            Core.getInstance().getNavController().ShowSearchView();
            ((CoreChildActivity) getActivity()).getSupportFragmentManager().popBackStack();
        } else if (viewId == R.id.latest_tv) {
            loadMagazine(CoreConstant.lastEditionStoreName);
        } else if (viewId == R.id.special_tv) {
            loadMagazine(CoreConstant.lastEditionStoreName2);
        } else if (viewId == R.id.subscribe_btn) {
            // Tag manager event carrying the article title from the base class.
            TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "articlesubscribeButton", title);
            CoreSetup setup = Core.getInstance().getCoreSetup();
            setup.getLayoutUpdateListner().onLayoutUpdateListner(getActivity(),
                    R.id.core_container_fl, "subscriber");
        } else if (viewId == R.id.buy_btn) {
            TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "articleBuyButton", title);
            CoreSetup setup = Core.getInstance().getCoreSetup();
            // Buy and subscribe route to the same "subscriber" layout and differ only in the event
            // name.
            setup.getLayoutUpdateListner().onLayoutUpdateListner(getActivity(),
                    R.id.core_container_fl, "subscriber");
        } else {
            handled = false;
        }
        if (!handled)
            super.onClick(v);
    }

    /**
     * Tablets get a dialog fragment; other devices get a separate activity with an upward
     * transition.
     */
    private void callSubscription() {
        if (CommonUtility.isTablet(getActivity())) {
            SubscriptionFragment subscriptionDialogFragment = new SubscriptionFragment(true);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            SubscriptionFragment prevSubscription = (SubscriptionFragment) fragmentManager
                    .findFragmentByTag("detail_dialog");
            if (prevSubscription != null) {
                fragmentTransaction.remove(prevSubscription);
            }
            subscriptionDialogFragment.show(fragmentTransaction, "detail_dialog");
        } else {
            Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
            startActivity(intent);
            CommonUtility.pushUpActivity(getActivity());
        }
    }

    @Override
    public void onArticleRemainingTimeListener(ArticleRemainingTimeDto articleRemainingTimeDto) {
        // A null result keeps the earlier allowance; a new one is written to file and attached to
        // the current list item.
        if (articleRemainingTimeDto != null) {
            this.articleRemainingTimeDto = articleRemainingTimeDto;
            // Update the Articles Remaining Time in Files
            FileUtility.writeUpdateArticleRemainingTime(
                    Core.getInstance().getCoreSetup().getAppContext(), articleRemainingTimeDto);
            // Update the article at "selectedPos" with the updated Time Object
            articleList.get(selectedPos).remainingTimeDto = this.articleRemainingTimeDto;

        }

        if (this.articleRemainingTimeDto != null) {
            // Monthly plus permanent allowance, e.g. 0 monthly and 2 permanent gives 2, so an
            // unread article can still be opened.
            int availableTotal = this.articleRemainingTimeDto.availableMonth
                    + this.articleRemainingTimeDto.availablePermanent;
            ArticleDTO historyArticle = FileUtility.getHistoryArticle(
                    Core.getInstance().getCoreSetup().getAppContext(),
                    articleList.get(selectedPos).articleId);
            // Checked before availableMonth, so this branch wins even when monthly credits are
            // also positive.
            if (this.articleRemainingTimeDto.totalMonth >= 1000) { // treated as unlimited;
                // hide the Remaining Time layout
                remainingTimeValuesTv.setText(getString(R.string.unlimited));
                remainingLL.setVisibility(View.GONE);
            } else if (this.articleRemainingTimeDto.availableMonth > 0) {
                // Positive and non-positive monthly values use different string resources, e.g. 3
                // available of 10 gives the formatted 3 followed by " 10".
                remainingTimeValuesTv.setText(String.format(
                        getString(R.string.reminingTimeValues2),
                        (this.articleRemainingTimeDto.availableMonth)) + " "
                        + this.articleRemainingTimeDto.totalMonth);
            } else
                remainingTimeValuesTv.setText(String.format(
                        getString(R.string.reminingTimeValues),
                        (this.articleRemainingTimeDto.availableMonth)) + " "
                        + this.articleRemainingTimeDto.totalMonth);
            // Unread article: with no allowance left the content stays hidden; otherwise the
            // mark-read call goes out, and its callback reveals the content.
            if (historyArticle == null) {
                if (availableTotal <= 0) {
                    hideArticleContent();
                    setDetails(articleList.get(selectedPos));
                } else
                    makeArticleAsRead(articleList.get(selectedPos).articleId, categoryTitle);
            } else {
                // Already read: shown with no further API call.
                showArticleContent();
                setDetails(articleList.get(selectedPos));
            }

        }
    }

    @Override
    public void onArticleRead(ArticleReadDto result) {
        CommonUtility.showLog("Article MarkHistory EndTime ="
                + System.currentTimeMillis());
        // A null result leaves the content hidden and adds nothing to history.
        if (result != null) {
            showArticleContent();
            setDetails(articleList.get(selectedPos));
            // Add Article into History
            FileUtility.addArticleToHistory(Core.getInstance().getCoreSetup().getAppContext(),
                    articleList.get(selectedPos));
        }
    }

}
