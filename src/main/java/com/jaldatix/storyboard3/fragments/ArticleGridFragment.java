/*
 * Shows one category's articles in an asymmetric grid with a large header item, backed by a
 * per-category file cache, refreshed by swipe and replaceable by search results. loadArticles
 * chooses between the cache, a network fetch and a repeated search. Every result comes back
 * through onArticleLoaded, which updates the cache and the shared list and hands the rows to
 * loadData to rebuild the header, ad slots, adapter and spans. Ads arrive after the view is
 * created and are woven in as null rows. lastType and the two update stamps are shared between
 * these steps: lastType makes later reloads repeat a search, and the stamps turn a second swipe
 * within updateRefreshTime into a reload that ignores the cache.
 */
package com.jaldatix.storyboard3.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.ad.AdDTO;
import com.ee.jaldatix.core.dto.ad.AdLoadedListener;
import com.ee.jaldatix.core.dto.ad.AdManager;
import com.ee.jaldatix.core.dto.ad.AdPosition;
import com.ee.jaldatix.core.dto.article.Article;
import com.ee.jaldatix.core.dto.article.ArticleContentDTO;
import com.ee.jaldatix.core.dto.article.ArticleDTO;
import com.ee.jaldatix.core.interfaces.OnSearchQueryListner;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.views.asymmetricgrid.AsymmetricGridItem;
import com.ee.jaldatix.core.views.asymmetricgrid.AsymmetricGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.adapters.AsymmetricAdapter;

import java.util.ArrayList;
import java.util.List;

import nl.jaldatix.tagmanager.TagManagerUtil;

/**
 * Acts as its own grid click, article-load and swipe-refresh listener, so all three callbacks land
 * on this instance.
 */
public class ArticleGridFragment extends Fragment implements AdapterView.OnItemClickListener, Article.OnArticleLoadedListener, SwipeRefreshLayout.OnRefreshListener {

    private AsymmetricAdapter articleAdapter;
    /**
     * Running index given to each new grid item by getMoreItems; it only ever grows, so items keep
     * counting on across rebuilds.
     */
    private int currentOffset = 0;
    private AsymmetricGridView gridView;
    private TextView noContentTv;

    /**
     * Full result list in order, with the header article still at index 0 and no ad gaps; the
     * header click opens the detail view from it.
     */
    private List<ArticleDTO> currentArticleList = new ArrayList<>();

    private String articleUrl, currentCategoryTitle, searchUrl;
    /**
     * Kind of the last list shown: 0 cached, 1 network, 2 search. When it is 2, loadArticles
     * repeats the stored search instead of loading the category.
     */
    private int lastType = 0;
    private View headerView = null;
    LayoutInflater layoutInflater;
    private CoreSetup setup;

    /**
     * Page index from the arguments.
     */
    private int mPosition = 0;

    private ArticleDTO historyArticle = null;
    /**
     * LastupdateTime takes the value of CurrentupdateTime when a result arrives, and
     * CurrentupdateTime is stamped on each swipe; loadArticles compares the two against
     * updateRefreshTime.
     */
    private long LastupdateTime = 0;
    private long CurrentupdateTime = 0;
    private long updateRefreshTime = 20000; // 20 seconds

    private LinearLayout ad_bottomLL;
    /**
     * Ads for the article screen, filled once AdManager finishes loading; loadData removes the
     * position-0 ad from it when that ad becomes the header.
     */
    private List<AdDTO> _ads = new ArrayList<>();
    private AdDTO selectedAd = null;

    /**
     * Cleared once a position-0 ad is found and never set back, so from then on every rebuild uses
     * selectedAd as the header.
     */
    private boolean showArticleAsHeader = true;

    /**
     * Grid position of the last tapped item, used by loadData to scroll back near it after a
     * rebuild.
     */
    private int LastPositionClicked = 0;

    /**
     * Constructor for the article grid of a category
     *
     * @param _currentCategoryTitle The category title used to store the category articlesList
     *
     */
    public ArticleGridFragment(String _currentCategoryTitle,String url,int position) {
        // Kept in the arguments, which the system hands back when it re-creates the fragment.
        Bundle args = new Bundle();
        args.putString("articleUrl", url);
        args.putString("currentCategoryTitle", _currentCategoryTitle);
        args.putInt("position", position);
        setArguments(args);
    }

    /**
     * No argument constructor is needed for an instance
     */
    public ArticleGridFragment() {
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View articleView = inflater.inflate(R.layout.article_content, container, false);

        articleUrl = getArguments().getString("articleUrl");
        currentCategoryTitle = getArguments().getString("currentCategoryTitle");
        mPosition = getArguments().getInt("position");

        Log.e("D", getActivity().toString());

        noContentTv = (TextView)articleView.findViewById(R.id.article_no_content_tv);
        noContentTv.setVisibility(View.GONE);

        gridView = (AsymmetricGridView)articleView.findViewById(R.id.article_gv);
        gridView.setOnItemClickListener(this);

        swipeLayout = (SwipeRefreshLayout) articleView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.swype_1, R.color.swype_2, R.color.swype_3, R.color.swype_4);


        // Only the first page registers itself as the search listener on the shared setup, so a
        // search lands on a single grid.
        if (mPosition == 0) {
            Core.getInstance().getCoreSetup().setSearchQueryListner(onSearchQueryListner);
        }

        layoutInflater = inflater;


        TagManagerUtil.pushScreen(Core.getInstance().getCoreSetup().getAppContext(), "articlesScreen", "Articles");

        //======AdSetter==========//

        AdManager.loadAdsLate(new AdLoadedListener() {
            @Override
            public void onLoadCompleted() {
                _ads = AdManager.getAdsForScreen(AdDTO.AdScreen.Articles);
                ad_bottomLL = (LinearLayout)articleView.findViewById(R.id.articles_ad_bottom);
            }
        });

        //======AdSetter==========//

        return articleView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {

        // After a restore whose saved state says the list was loaded, this load is skipped.
        // onResume still calls loadArticles on every resume, including the first one right after
        // this.
        if (savedInstanceState==null || !savedInstanceState.getBoolean("isLoaded")) {
            Log.d("EELCO3","onActivityCreated loadArticles nu true lastType:"+lastType);
            loadArticles(false);
        }


        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        loadArticles(false);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the state so that onActivityCreated skips its load after re-creation.
        outState.putBoolean("isLoaded", true);
    }

    private void loadArticles(boolean fromPullToRefresh) {

        Log.d("EELCOsb3", "loadarticles  "+fromPullToRefresh);

        setup = Core.getInstance().getCoreSetup();

        boolean forceReload=false;

        // Example: a swipe at 100000 ms stamps Current = 100000 while Last is 0, so there is no
        // force. The result sets Last = 100000. A second swipe at 110000 ms gives 110000 - 100000
        // = 10000 < 20000, so the cache is ignored.
        if (CurrentupdateTime>0 && LastupdateTime>0 && (CurrentupdateTime-LastupdateTime) < updateRefreshTime)
            forceReload=true;

        // The spinner is stopped by the offline branch below or by onArticleLoaded.
        swipeLayout.setRefreshing(true);

        List<ArticleDTO> localArticleList = FileUtility.getArticleByCategoryResponse(Core.getInstance().getCoreSetup().getAppContext(), currentCategoryTitle);

        boolean hasLocalData = false;
        int highestArticleID = 0;

        if (forceReload) {           // refreshed again within the refresh time: ignore local data
            // Resetting both stamps means the next swipe starts a fresh window instead of forcing
            // again.
            LastupdateTime = 0;
            CurrentupdateTime = 0;
        }
        else {
            // The highest cached articleId is only used on a pull-to-refresh, to build the
            // ID-based URL below.
            if (localArticleList != null && localArticleList.size() > 0) {
                hasLocalData = true;
                // get the highest id
                for (int i = 0; i < localArticleList.size(); i++) {
                    int tempID = localArticleList.get(i).articleId;
                    if (tempID > highestArticleID) {
                        highestArticleID = tempID;
                    }
                }

            }
        }


        	/*
		 * Loading articles from web api.
		 * If connection is unavailable load data from previous session
		 */
        if (InternetUtility.isInternetAvailable(getActivity())) {
            // While search results are showing, a reload repeats the stored search with type 2
            // instead of fetching the category; with no stored query nothing is fetched.
            if (lastType == 2) {
                if (searchUrl != null) {
                    onSearchQueryListner.onSearchQuery(searchUrl);
                }
            } else {
                if (fromPullToRefresh) {
                    String highestArticleByUrl = articleUrl;
                    // With no cache, or on a forced reload, the id stays 0 and the plain category
                    // URL is used.
                    if (highestArticleID > 0) {
                        highestArticleByUrl = CoreApiConstants.getCategoryArticleByIDURL(setup.getVariableStoreMainKey(), currentCategoryTitle, highestArticleID);
                    }
                    Article.startLoadingArticles(1, highestArticleByUrl, this);
                }
                else
                if (hasLocalData) {
                    // Cached rows are passed with type 0, so the cache file is not rewritten.
                    onArticleLoaded(0, localArticleList);
                }
                else {
                    // An empty cache turns a normal load into a pull-to-refresh, so the category
                    // is fetched from the network with type 1.
                    loadArticles(true);
                }


            }
        }
        else  {
            // Offline, the cache is shown if present; otherwise the spinner just stops and the
            // grid keeps whatever it showed.
            if (hasLocalData) {
                onArticleLoaded(0, localArticleList);
            }

            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Builds one span item per row, numbered from currentOffset. Phones get (1, 1) throughout. On
     * tablets the pattern repeats every ten rows from the start of this call: row 0 gets (1, 2),
     * row 9 gets (2, 1), and rows 1 to 8 get (1, 1). For 12 rows from offset 0, indexes 0 and 10
     * get (1, 2), index 9 gets (2, 1), and currentOffset ends at 12.
     */
    private List<AsymmetricGridItem> getMoreItems(int size, boolean isTablet) {
        List<AsymmetricGridItem> items = new ArrayList<AsymmetricGridItem>();
        AsymmetricGridItem item = null;

        for (int i = 0; i < size; i++) {

            if (!isTablet) {
                item = new AsymmetricGridItem(1, 1, currentOffset + i);
            } else {


                switch (i % 10) {


                    case 0:
                        item = new AsymmetricGridItem(1, 2, currentOffset + i);
                        break;
                    case 1:
                        item = new AsymmetricGridItem(1, 1, currentOffset + i);
                        break;
                    case 2:
                        item = new AsymmetricGridItem(1, 1, currentOffset + i);
                        break;
                    case 3:
                        item = new AsymmetricGridItem(1, 1, currentOffset + i);
                        break;
                    case 4:
                        item = new AsymmetricGridItem(1, 1, currentOffset + i);
                        break;
                    case 5:
                        item = new AsymmetricGridItem(1, 1, currentOffset + i);
                        break;
                    case 6:
                        item = new AsymmetricGridItem(1, 1, currentOffset + i);
                        break;
                    case 7:
                        item = new AsymmetricGridItem(1, 1, currentOffset + i);
                        break;
                    case 8:
                        item = new AsymmetricGridItem(1, 1, currentOffset + i);
                        break;
                    case 9:

                        item = new AsymmetricGridItem(2, 1, currentOffset + i);
                        break;


                }
            }
            items.add(item);


        }
        currentOffset += size;
        return items;
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        LastPositionClicked = position;

        // The adapter list holds null at each ad slot that loadData opened, so a null row with an
        // ad on the same corrected position is an ad tap.
        List<ArticleDTO> adapterList = articleAdapter.getArticleList();

        ArticleDTO clickedonArticle=null;
        clickedonArticle = adapterList.get(position);

        AdPosition adPosition = AdManager.isAdOnPosition(_ads, AdManager.correctAdToArticleScreenPosition(position), -1);

        if (clickedonArticle == null && adPosition.hasAd) {
            AdManager.createClick(getActivity(), adPosition.ad);
        } else {
            ArticleDTO historyArticleDto = FileUtility.getHistoryArticle(Core.getInstance().getCoreSetup().getAppContext(), clickedonArticle.articleId);

            // An article opens only when online or when a history copy exists for its id. The
            // detail fragment then receives the whole adapter list, ad nulls included, with the
            // tapped position.
            if (InternetUtility.isInternetAvailable(getActivity()) || (historyArticleDto != null)) {

                TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "openarticleButton", clickedonArticle.articleTitle);

                ((CoreChildActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.core_container_fl, new ArticleDetailFragment(adapterList, position, currentCategoryTitle, false))
                        .addToBackStack(null).commit();
            } else {
                CommonUtility.showAlert(getActivity(), getString(R.string.offline_error_title), getString(R.string.offline_error_message));
            }
        }
    }

    @Override public void onArticleLoaded(int type, List<ArticleDTO> currentArticles) {
        // Copies the stamp of the swipe that triggered this load, so a second swipe within
        // updateRefreshTime forces a reload.
        LastupdateTime = CurrentupdateTime;

        // Results arriving once the fragment's view is gone are dropped, and the spinner is left
        // as it is. A re-created page loads its copy before its window shows, so that still counts.
        if (getView() != null) {
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }

            setup = Core.getInstance().getCoreSetup();

            // The cache is read again here, so a type 0 call shows the file contents even though
            // loadArticles already passed them in.
            List<ArticleDTO> localArticleList = FileUtility.getArticleByCategoryResponse(Core.getInstance().getCoreSetup().getAppContext(), currentCategoryTitle);

            if (localArticleList == null) {
                localArticleList = new ArrayList<ArticleDTO>();
            }

            boolean currentArticleListEmpty = true;
            if (currentArticles != null) {
                currentArticleListEmpty = (currentArticles.size() == 0);

                if (currentArticles.size() > 0) {
                    // A non-empty network result replaces the cache file and becomes the list
                    // shown below. An empty one leaves the cache alone, and the old file rows are
                    // shown instead.
                    if (type == 1) {
                        localArticleList = currentArticles;

                        FileUtility.writeArticleByCategoryResponse(Core.getInstance().getCoreSetup().getAppContext(), currentCategoryTitle, localArticleList);
                    } else if (type == 2) {
                        currentArticleList.clear();
                        currentArticleList.addAll(currentArticles);

                        loadData(type, currentArticles);
                    }
                }
            }

            // A null or empty search result only brings up the not-found alert; the grid keeps its
            // previous rows.
            if (currentArticleListEmpty && type == 2) {
                CommonUtility.showAlert(getActivity(), getString(R.string.searching), getString(R.string.search_not_found));
            }

            // Types 0 and 1 end here, with localArticleList holding either the fresh network rows
            // or the file contents.
            if (type != 2) {
                currentArticleList.clear();
                currentArticleList.addAll(localArticleList);

                if (localArticleList.size() > 0) {
                    loadData(type, localArticleList);
                } else {
                    CommonUtility.showLog("No Data");
                    noContentTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private SwipeRefreshLayout swipeLayout;

    /*
	 * Refresh on swipe
	 */
    @Override public void onRefresh() {
        Log.d("SB3article", "OnRefresh!");
        // Setting type 1 before loading makes a swipe leave search mode and fetch the category,
        // since loadArticles only repeats a search while lastType is 2.
        lastType = 1;
        CurrentupdateTime = System.currentTimeMillis();
        loadArticles(true);
    }

    /**
     * Registered with the shared setup by page 0, and does nothing offline. The query is kept in
     * searchUrl so that a later loadArticles repeats it.
     */
    public OnSearchQueryListner onSearchQueryListner = new OnSearchQueryListner() {
        @Override public void onSearchQuery(String query) {
            if (InternetUtility.isInternetAvailable(Core.getInstance().getCoreSetup().getAppContext())) {
                swipeLayout.setRefreshing(true);
                searchUrl = query;
                Article.startLoadingArticles(2, query, ArticleGridFragment.this);
            }
        }
    };

    /**
     * Rebuilds the grid from scratch on each call: a fresh header view, ad gaps, a new adapter and
     * new span items. It changes the list it is given: the first article is removed for the header
     * and nulls are inserted at ad slots.
     */
    @SuppressLint({ "DefaultLocale", "InflateParams" }) private void loadData(int type, List<ArticleDTO> localArticleList) {
        Log.d("EELCO-CONTENT", "localArticleList size: "+localArticleList.size());

        if (localArticleList != null) {
            if (localArticleList.size() > 0) {
                noContentTv.setVisibility(View.GONE);
                // The previous header is removed first so repeated loads do not stack headers.
                if (headerView!=null) {
                    gridView.removeHeaderView(headerView);
                }

                headerView = layoutInflater.inflate(R.layout.article_header, null);
                final ProgressBar imageProgressBar = (ProgressBar)headerView.findViewById(R.id.image_pb);

                RelativeLayout headerRl = (RelativeLayout) headerView.findViewById(R.id.article_header_rl);
                TextView headerTitleTv = (TextView) headerView.findViewById(R.id.article_header_tv);
                ImageView headerIv = (ImageView) headerView.findViewById(R.id.article_header_iv);

                //get top ad and remove it

                int ai=0;
                // The removal inside the for-each is followed straight away by break, so the
                // iterator never steps past the change and no ConcurrentModificationException is
                // thrown.
                for (AdDTO ad : _ads) {
                    if (ad.Position==0)
                    {
                        showArticleAsHeader=false;
                        selectedAd = ad;
                        _ads.remove(ai);
                        break;
                    }
                    ai++;
                }

                if (showArticleAsHeader)
                {

                    headerRl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The click reads currentArticleList at the time of the tap, and that
                            // list still holds the header article at index 0.
                            ArticleDTO headerHistoryArticle = FileUtility.getHistoryArticle(Core.getInstance().getCoreSetup().getAppContext(), currentArticleList.get(0).articleId);

                            if (InternetUtility.isInternetAvailable(getActivity()) || (headerHistoryArticle != null)) {
                                Core.getInstance().getNavController().HideSearchView();

                                ((CoreChildActivity) getActivity())
                                        .getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.core_container_fl,
                                                new ArticleDetailFragment(currentArticleList, 0, currentCategoryTitle, false))
                                        .addToBackStack(null).commit();
                            } else {
                                CommonUtility.showAlert(getActivity(), getString(R.string.offline_error_title),
                                        getString(R.string.offline_error_message));
                            }
                        }
                    });

                    headerTitleTv.setText(localArticleList.get(0).articleTitle.toUpperCase());

                    historyArticle = FileUtility.getHistoryArticle(Core.getInstance().getCoreSetup().getAppContext(), localArticleList.get(0).articleId);
                    ImageView isHistoryIv = (ImageView) headerView.findViewById(R.id.article_header_isHistory_iv);
                    if(historyArticle == null){

                        isHistoryIv.setVisibility(View.GONE);
                    }
                    else{

                        isHistoryIv.setVisibility(View.VISIBLE);
                    }


                    final List<ArticleContentDTO> contentList = localArticleList.get(0).contentList;

                    // The first image-type content becomes the header picture and the loop stops
                    // there. If the last entry is reached with no image, the default picture is
                    // set; an empty content list leaves the image view unset.
                    for (int i = 0; i < contentList.size(); i++) {
                        if (contentList.get(i).isType == CoreConstant.ArticlesView_TypeNumber_Image) {

                            // The image URL is also stored as the view's tag.
                            headerIv.setTag(contentList.get(i).content);
                            ImageLoader.getInstance().displayImage(contentList.get(i).content,
                                    headerIv,
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                            imageProgressBar.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            imageProgressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            imageProgressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                            imageProgressBar.setVisibility(View.GONE);
                                        }
                                    });
                            break;
                        } else if (i == contentList.size() - 1) {
                            headerIv.setImageResource(R.drawable.no_image_default);
                        }
                    }


                    // The header article leaves the list so the grid starts from the second
                    // article.
                    localArticleList.remove(0);

                } else {
                    // With a position-0 ad, the ad becomes the header and all articles stay in the
                    // grid. A bottom-position ad, if any, fills the container found when the ads
                    // finished loading.
                    headerView = AdManager.createNewView(layoutInflater, null, selectedAd, getActivity(), false);

                    AdPosition AdAtBottom = AdManager.isAdOnPosition(_ads, AdManager.POSarticleBottom);
                    if (AdAtBottom.hasAd)
                    {
                        ad_bottomLL.removeAllViews();
                        ad_bottomLL.addView(AdManager.createNewView(layoutInflater, null, AdAtBottom.ad, getActivity(), true, true));
                        ad_bottomLL.setVisibility(View.VISIBLE);
                    }
                }

                gridView.addHeaderView(headerView);

                // Each slot that an ad maps to gets a null, and the article there moves one place
                // down. Because the list grows, the loop also checks the moved article at its new
                // index. For [A, B, C] with an ad on slot 1, i = 1 gives [A, B, B, C], then [A,
                // null, B, C], and i = 2 goes on with B.
                for (int i = 0; i < localArticleList.size(); i++)
                {
                    AdPosition AdOnPos = AdManager.isAdOnPosition(_ads, AdManager.correctAdToArticleScreenPosition(i), -1);
                    if (AdOnPos.hasAd)
                    {
                        localArticleList.add((i+1), localArticleList.get(i));        //put article on after it
                        localArticleList.set(i, null);
                    }
                }

                // The adapter starts with no span items. appendItems below adds one per row, null
                // ad rows included, so the counts match.
                articleAdapter = new AsymmetricAdapter(getActivity(), gridView, new ArrayList<AsymmetricGridItem>(), localArticleList,
                        CommonUtility.isTablet(getActivity()), false);

                articleAdapter.setAds(_ads);

                gridView.setAllowReordering(false);
                if (CommonUtility.isTablet(getActivity())) {
                    articleAdapter.appendItems(getMoreItems(localArticleList.size(), true));
                    // Tablets use three columns with the cycling span pattern; phones use one
                    // column of (1, 1) items.
                    gridView.setRequestedColumnCount(3);
                    gridView.determineColumns();

                } else {
                    articleAdapter.appendItems(getMoreItems(localArticleList.size(), false));
                    gridView.setRequestedColumnCount(1);
                    gridView.determineColumns();
                }

                gridView.setAdapter(articleAdapter);

                // The list returns near the last tapped item. On a phone it scrolls to
                // LastPositionClicked + 1; on a tablet to that number divided by three, so a tap
                // at 7 gives (7 + 1) / 3 = 2.
                if (CommonUtility.isTablet(getActivity())) {
                    gridView.smoothScrollToPositionFromTop((LastPositionClicked + 1) / 3, 0, 100);
                } else {
                    gridView.smoothScrollToPositionFromTop(LastPositionClicked + 1, 0, 100);
                }
                gridView.setDebugging(false); // set to true to see header and footer rectangles

            }



            // Recorded only when the list is non-null, so a later loadArticles knows whether to
            // repeat a search.
            lastType = type;
        }
    }

}
