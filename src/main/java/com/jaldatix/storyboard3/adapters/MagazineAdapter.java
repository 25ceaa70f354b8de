/*
 * Feeds a list or grid with one row per magazine, each showing a cover, title, price and a
 * download button whose label depends on the issue's files on disk and their version, with ad rows
 * placed where the ad manager reports an ad. Both constructors fill allMagazineList, then
 * sharedConstructor loads the saved download map, the login flag and the downloaded-magazine list,
 * and starts one price service request per magazine. Each request carries a Messenger bound to
 * handler, which writes the returned newPrice back into the list and, on the reply flagged as
 * last, redraws and closes the loading dialog. Clicks go to the OnListItemClick callback, and the
 * download map is written back through FileUtility whenever a download starts or downloads are
 * reset. The static currentCoverFlowPos is shared by all instances and picks the one row that
 * shows the cover flow preview instead of its content.
 */
package com.jaldatix.storyboard3.adapters;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.ad.AdDTO;
import com.ee.jaldatix.core.dto.ad.AdManager;
import com.ee.jaldatix.core.dto.ad.AdPosition;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.dto.magazine.MagazineFilter;
import com.ee.jaldatix.core.dto.store.StoreDto;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.DownloadService;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.GetPriceService;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.ee.jaldatix.core.views.coverflow.CoverFlow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.StoreMagazineActivity;
import com.jaldatix.storyboard3.listener.OnListItemClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Rows are indexed by position in allMagazineList; null entries are the slots setAds gives to ads,
 * and the loops that touch entries outside getView skip nulls.
 */
public class MagazineAdapter extends BaseAdapter {

    // Declare variables
    private Context mContext;
    /**
     * Loading dialog shown by getUpdatedPrice and closed by handler after the reply flagged last,
     * or hidden at once when the list is empty; each getUpdatedPrice call replaces it with a new
     * one.
     */
    private ProgressDialog dialog;
    private OnListItemClick listItemClick;
    /**
     * Position of the row whose cover flow preview is open, or -1 for none. Being static, it is
     * shared by every instance and outlives any one adapter; the preview click sets it, and the
     * close button and header click reset it.
     */
    public static int currentCoverFlowPos = -1;

    /**
     * Keys are "magazine_" plus the magazine id, values the id as an int. A present key makes the
     * row show its download progress bar in place of the option buttons. It mirrors the map
     * FileUtility persists and is reread by updateView.
     */
    public HashMap<String, Integer> currentDownloadList;
    /**
     * Magazines FileUtility lists as downloaded; setValidTexts offers read or update only for ids
     * found here, and rereads the list when a magazine's files are on disk.
     */
    private List<MagazineDetailDto> previouslyDownloadedMagazines;
    /**
     * Backing list of rows; setAds inserts null placeholders into it, so its size can grow after
     * construction.
     */
    private List<MagazineDetailDto> allMagazineList;
    /**
     * Set only by the first constructor, one store per row position; the second constructor leaves
     * it null.
     */
    private List<StoreDto> storeList;
    /**
     * Cached login flag, read at construction and in updateView; the download click checks it only
     * when CoreConstant.loginRequiredForFreeMagazines is set.
     */
    private boolean loggedIn = false;
    /**
     * Ads given to setAds; null until then, and getView passes it to AdManager as it stands.
     */
    private List<AdDTO> _ads = null;
    /**
     * When true, the store name heads each row, the magazine title goes on the second line and the
     * all-editions label is shown.
     */
    private boolean isStoreFirstMagazine;
    private String magazineTitle;
    private List<Integer> selectedCategoryFilters;

    /**
     * Decoded covers keyed by thumbnail URL, filled when the image loader finishes; a hit sets the
     * bitmap directly and skips the loader. Nothing in this class removes entries, so it grows
     * with each distinct cover shown.
     */
    Map<String, Bitmap> coverCache = new HashMap<String, Bitmap>();

    /**
     * Store mode: each inner list belongs to one store and only its first magazine becomes a row.
     * getView reads the store at the same position as the row, which lines up when each inner list
     * is non-empty.
     */
    public MagazineAdapter(Context context, List<List<MagazineDetailDto>> magazineDetailList, List<StoreDto> mStorelist,
                           OnListItemClick mListItemClick, boolean mIsStoreFirstMagazine) {
        this.mContext = context;
        this.storeList = mStorelist;
        this.listItemClick = mListItemClick;
        this.isStoreFirstMagazine = mIsStoreFirstMagazine;

        selectedCategoryFilters = MagazineFilter.getSelectedFilters(mContext);

        allMagazineList = new ArrayList<MagazineDetailDto>();

        // Null or empty inner lists add no row. Example: lists [A1, A2], null, [C1] give two rows,
        // A1 and C1.
        for (int i = 0; i < magazineDetailList.size(); i++) {
            if (magazineDetailList.get(i) != null && magazineDetailList.get(i).size() > 0) {
                allMagazineList.add(magazineDetailList.get(i).get(0));
            }
        }
        // Called after the list is filled, since getUpdatedPrice iterates allMagazineList to send
        // its requests.
        sharedConstructor();
    }

    /**
     * Flat mode: the caller's list becomes the backing list itself, so placeholders from setAds
     * and prices written by handler show up in the caller's list as well.
     */
    public MagazineAdapter(Context context, List<MagazineDetailDto> magazineDetailList, String mMagazineTitle,
                           OnListItemClick mListItemClick, boolean mIsStoreFirstMagazine) {
        this.mContext = context;
        this.selectedCategoryFilters = MagazineFilter.getSelectedFilters(mContext);


        this.allMagazineList = magazineDetailList;

        this.listItemClick = mListItemClick;
        this.isStoreFirstMagazine = mIsStoreFirstMagazine;
        this.magazineTitle = mMagazineTitle;

        sharedConstructor();
    }

    /**
     * Shared tail of both constructors: loads the download map, requests prices, reads the login
     * flag and loads the downloaded list that setValidTexts needs on the first draw.
     */
    private void sharedConstructor() {
        // A null map from FileUtility is replaced by an empty one so the containsKey and put calls
        // in getView need no null check.
        currentDownloadList = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
        if (currentDownloadList == null) {
            currentDownloadList = new HashMap<String, Integer>();
        }
        // Prices arrive later through handler, so the first draw uses each magazine's stored
        // price.
        getUpdatedPrice(allMagazineList);
        loggedIn = SharedPreferenceManager.loggedIn(Core.getInstance().getCoreSetup().getAppContext());
        updatePreviouslyDownloadedMagazines();
    }

    /**
     * Uses an empty list when FileUtility returns none, so setValidTexts can loop over it without
     * a null check.
     */
    private void updatePreviouslyDownloadedMagazines() {
        List<MagazineDetailDto> tempList = FileUtility.getDownloadedMagazineList(Core.getInstance().getCoreSetup().getAppContext());
        if (tempList == null) {
            tempList = new ArrayList<MagazineDetailDto>();
        }
        this.previouslyDownloadedMagazines = tempList;
    }

    /**
     * For each index the ad manager marks, the entry there moves one place down and a null
     * placeholder takes its slot, growing the list by one per ad. The loop reads the size on every
     * pass, so the moved entry is checked again at the next index. Example: rows [A, B] with an ad
     * at 1: add(2, B) gives [A, B, B], set(1, null) gives [A, null, B], and index 2 is checked
     * next.
     */
    public void setAds(List<AdDTO> ads) {
        _ads = ads;
        //Ads for magazine list made null and inserted in gridview
        for (int i = 0; i < allMagazineList.size(); i++) {
            AdPosition AdOnPos = AdManager.isAdOnPosition(_ads, i);
            if (AdOnPos.hasAd) {
                allMagazineList.add(i + 1, allMagazineList.get(i));
                allMagazineList.set(i, null);
            }
        }
    }

    @Override
    public int getCount() {
        // Ad placeholders count as rows.
        return allMagazineList.size();
    }

    @Override
    public Object getItem(int position) {
        return allMagazineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Re-reads the saved download map and the login, so rows reflect downloads started or ended
     * and a login made elsewhere.
     */
    public void updateView() {
        loggedIn = SharedPreferenceManager.loggedIn(Core.getInstance().getCoreSetup().getAppContext());
        currentDownloadList = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
        if (currentDownloadList == null) {
            currentDownloadList = new HashMap<String, Integer>();
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the downloading flag from the given magazine to every row with the same id; the price
     * text shows zero while that flag is set. With isUpdated true all prices are requested again,
     * which also shows the loading dialog anew; with it false nothing here redraws the list.
     */
    public void updatePrice(MagazineDetailDto magazine, boolean isUpdated) {
        if (magazine != null) {
            for (int i = 0; i < allMagazineList.size(); i++) {
                if (allMagazineList.get(i) != null && allMagazineList.get(i).id == magazine.id) {
                    allMagazineList.get(i).isDownloading = magazine.isDownloading;
                }
            }
        }
        if (isUpdated) {
            getUpdatedPrice(allMagazineList);
        }
    }

    /**
     * Clears the in-progress map both in memory and in storage and drops every row's downloading
     * flag, so after the redraw all rows show their option buttons and normal prices again.
     */
    public void resetDownloads() {
        currentDownloadList = new HashMap<String, Integer>();
        FileUtility.addDownloadMagazine(mContext, currentDownloadList);
        for (int i = 0; i < allMagazineList.size(); i++) {
            if (allMagazineList.get(i) != null) {
                allMagazineList.get(i).isDownloading = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Builds an ad view or a magazine row. Ad views are built fresh each time and tagged null, so
     * a recycled ad view fails the tag check below and is never reused as a magazine row. Magazine
     * rows reuse the ViewHolder, and each bind resets every visible state and listener, because a
     * recycled row still carries the previous magazine's state.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declare Variables
        final ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Captured by the listeners below, which read allMagazineList at this index when clicked,
        // not when bound.
        final int finalPos = position;
        AdPosition AdOnPos = AdManager.isAdOnPosition(_ads, position, 0);

        if (AdOnPos.hasAd == true) {
            // mContext must be an Activity here, or the cast throws ClassCastException.
            convertView = AdManager.createNewView(inflater, parent, AdOnPos.ad, (Activity) mContext, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            convertView.setTag(null);
        } else {
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.magazine_content, parent, false);
                holder = new ViewHolder();
                holder.storeNameTv = (TextView) convertView.findViewById(R.id.store_name);
                holder.magazineTitleTv = (TextView) convertView.findViewById(R.id.magazine_title_tv);
                holder.magazineCoverIv = (ImageView) convertView.findViewById(R.id.magazine_cover_iv);
                holder.previewBtn = (TextView) convertView.findViewById(R.id.preview_btn);
                holder.detailsBtn = (TextView) convertView.findViewById(R.id.details_btn);
                holder.shareBtn = (TextView) convertView.findViewById(R.id.share_btn);
                holder.abboBtn = (TextView) convertView.findViewById(R.id.abbo_btn);
                holder.downloadBtn = (TextView) convertView.findViewById(R.id.download_btn);
                holder.group_abbo = (LinearLayout) convertView.findViewById(R.id.abbo_button_group);
                holder.group_preview = (LinearLayout) convertView.findViewById(R.id.preview_button_group);
                holder.group_share = (LinearLayout) convertView.findViewById(R.id.share_button_group);
                holder.magazineContentLl = (RelativeLayout) convertView.findViewById(R.id.magazine_content_ll);
                holder.magazineHeaderLl = (LinearLayout) convertView.findViewById(R.id.magazine_header_ll);
                holder.allEditionsTv = (TextView) convertView.findViewById(R.id.all_editions);
                holder.magazinePriceTv = (TextView) convertView.findViewById(R.id.magazine_price_tv);
                holder.coverflowLl = (LinearLayout) convertView.findViewById(R.id.coverflow_ll);
                holder.coverFlowView = (CoverFlow) convertView.findViewById(R.id.coverflow);
                holder.closeBtn = (ImageButton) convertView.findViewById(R.id.close_btn);
                holder.optionButtonsLl = (LinearLayout) convertView.findViewById(R.id.options_ll);
                holder.downloadBar = (ProgressBar) convertView.findViewById(R.id.download_pb);
                holder.coverProgressBar = (ProgressBar) convertView.findViewById(R.id.cover_loading_pb);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.cover_progress_bar);

                // These views carry the holder so their click handlers can reach sibling views of
                // the same row through v.getTag().
                holder.closeBtn.setTag(holder);
                holder.previewBtn.setTag(holder);
                holder.downloadBtn.setTag(holder);
                holder.magazineCoverIv.setTag(holder);

                // The hide flags are applied only when a row is inflated; recycled rows keep that
                // state from then on.
                if (CoreConstant.HideMagazinePreviewButton) {
                    holder.group_preview.setVisibility(View.GONE);
                }

                if (CoreConstant.HideMagazineShareButton) {
                    holder.group_share.setVisibility(View.GONE);
                }

                convertView.setTag(holder);
            }

            holder.downloadBtn.setEnabled(true);
            // Store mode heads the row with the store name and shows the magazine title below;
            // flat mode heads it with the magazine title, clears the second line and disables the
            // header.
            if (isStoreFirstMagazine) {
                holder.storeNameTv.setText(storeList.get(position).storeTitle);
                holder.allEditionsTv.setVisibility(View.VISIBLE);
                holder.magazineTitleTv.setText(allMagazineList.get(position).title);
            } else {
                holder.storeNameTv.setText(allMagazineList.get(position).title);
                holder.allEditionsTv.setVisibility(View.GONE);
                holder.magazineHeaderLl.setEnabled(false);
                holder.magazineTitleTv.setText("");
            }
            // The subscription group starts hidden on each bind and shows only for a non-empty
            // PromoUrl.
            holder.group_abbo.setVisibility(View.GONE);

            if (allMagazineList.get(position).PromoUrl != null && !allMagazineList.get(position).PromoUrl.isEmpty()) {
                holder.group_abbo.setVisibility(View.VISIBLE);
            }
            // Hidden until a bitmap is set, so a recycled row does not show the previous
            // magazine's cover while the new one loads.
            holder.magazineCoverIv.setVisibility(View.INVISIBLE);

            if (coverCache.containsKey(allMagazineList.get(position).thumbnail)) {
                holder.magazineCoverIv.setImageBitmap(coverCache.get(allMagazineList.get(position).thumbnail));
                holder.magazineCoverIv.setVisibility(View.VISIBLE);
            } else {
                // On a cache miss the loader fetches the thumbnail; the listener toggles the small
                // spinner and stores the result in coverCache.
                ImageLoader.getInstance().displayImage(allMagazineList.get(position).thumbnail,
                        holder.magazineCoverIv, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.coverProgressBar.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        holder.coverProgressBar.setVisibility(View.GONE);
                    }

                    @TargetApi(16)
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The cache key is read from the list by position when loading completes,
                        // not from imageUri.
                        coverCache.put(allMagazineList.get(finalPos).thumbnail, loadedImage);
                        holder.magazineCoverIv.setVisibility(View.VISIBLE);
                        holder.coverProgressBar.setVisibility(View.GONE);
                        // Only a null thumbnail URL gets the placeholder background; setBackground
                        // needs API 16, which the annotation declares.
                        if (allMagazineList.get(finalPos).thumbnail == null) {
                            holder.magazineCoverIv.setBackground(mContext.getResources().getDrawable(R.drawable.no_image_default));
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.coverProgressBar.setVisibility(View.GONE);
                    }

                });
            }

            // A magazine being downloaded, by its own flag or because its id matches
            // DownloadService's current id, shows a zero price. Otherwise newPrice from the price
            // service is used unless it is null or "-1", in which case the stored price is used.
            if (allMagazineList.get(position).isDownloading) {
                holder.magazinePriceTv.setText(CommonUtility.getPriceWithCurrency("0.0"));
            } else if (allMagazineList.get(position).id == DownloadService.curDownloadId) {
                holder.magazinePriceTv.setText(CommonUtility.getPriceWithCurrency("0.0"));
            } else {
                if (allMagazineList.get(position).newPrice != null) {
                    if (allMagazineList.get(position).newPrice.equals("-1")) {
                        setValidTexts(holder.magazinePriceTv, holder.downloadBtn, allMagazineList.get(position), false);
                    } else {
                        setValidTexts(holder.magazinePriceTv, holder.downloadBtn, allMagazineList.get(position), true);
                    }

                } else {
                    setValidTexts(holder.magazinePriceTv, holder.downloadBtn, allMagazineList.get(position), false);
                }
            }

            // Only the row at currentCoverFlowPos shows its cover flow and spinner in place of the
            // content; every other row gets the content back, which also resets recycled rows.
            if (currentCoverFlowPos == finalPos) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.coverflowLl.setVisibility(View.VISIBLE);
                holder.coverFlowView.setVisibility(View.VISIBLE);
                holder.magazineContentLl.setVisibility(View.GONE);
            } else {
                holder.coverflowLl.setVisibility(View.GONE);
                holder.coverFlowView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.magazineContentLl.setVisibility(View.VISIBLE);
            }

            // Boxed so toString can build the map key, which must match the form the download
            // click writes.
            final Long magazineId = (allMagazineList.get(finalPos).id);

            // A row whose key is in the download map shows the progress bar instead of the option
            // buttons.
            if (!currentDownloadList.containsKey("magazine_" + magazineId.toString())) {
                holder.downloadBar.setVisibility(View.GONE);
                holder.optionButtonsLl.setVisibility(View.VISIBLE);
            } else {
                holder.downloadBar.setVisibility(View.VISIBLE);
                holder.optionButtonsLl.setVisibility(View.GONE);
            }



            holder.previewBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewHolder magazineViewHolder = (ViewHolder) v.getTag();

                    // With a connection, flips the cover flow container in, hides the cover flow
                    // until the callback fills it and hands the views and id to the listener.
                    // Setting currentCoverFlowPos and redrawing then closes any other open
                    // preview, since only that position keeps its cover flow visible.
                    if (InternetUtility.isInternetAvailable(mContext)) {
                        Animator animation = AnimatorInflater.loadAnimator(mContext, R.anim.flip_left);
                        animation.setTarget(magazineViewHolder.coverflowLl);
                        animation.start();

                        magazineViewHolder.coverFlowView.setVisibility(View.INVISIBLE);
                        listItemClick.onListPreviewClicked(magazineViewHolder.coverFlowView, magazineViewHolder.progressBar, allMagazineList.get(finalPos).id);
                        currentCoverFlowPos = finalPos;
                        notifyDataSetChanged();
                    } else {
                        CommonUtility.showToast(mContext, mContext.getString(R.string.no_internet_title));
                    }
                }
            });
            // Details, share and subscription clicks pass the row's position and either the whole
            // list or the entry to the callback.
            holder.detailsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItemClick.onListDetailClicked(finalPos, allMagazineList);
                }
            });

            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItemClick.onListShareClicked(finalPos, allMagazineList);
                }
            });
            holder.abboBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItemClick.onListAbboClicked(finalPos, allMagazineList.get(finalPos));
                }
            });

            // Acts on the button's current label. A label containing the buy string opens the
            // details. Download or update, when login is not required or the user is logged in and
            // a connection exists, records the id in the download map, persists it, redraws so the
            // row shows its progress bar and informs the callback. Read always goes to the
            // callback. Any label other than read, when login is required and the flag says logged
            // out, shows the login dialog, also after a buy label opened the details.
            holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder downloadHolder = (ViewHolder) v.getTag();
                    boolean okToContinue = true;

                    // okToContinue turns false only here, when login is required and the cached
                    // flag says logged out.
                    if (CoreConstant.loginRequiredForFreeMagazines && loggedIn == false) {
                        okToContinue = false;
                    }

                    String buttonText = downloadHolder.downloadBtn.getText().toString();

                    // The buy check uses contains, while the other labels are compared whole,
                    // ignoring case.
                    if (buttonText.contains(mContext.getString(R.string.buy))) {
                        listItemClick.onListDetailClicked(finalPos, allMagazineList);
                    }

                    if (okToContinue == true) {
                        if (buttonText.equalsIgnoreCase(mContext.getString(R.string.download))
                                || buttonText.equalsIgnoreCase(mContext.getString(R.string.update))) {
                            if (InternetUtility.isInternetAvailable(mContext)) {
                                // intValue keeps only the low 32 bits of the id for the map value;
                                // the key keeps the full id.
                                currentDownloadList.put("magazine_" + magazineId.toString(), magazineId.intValue());
                                FileUtility.addDownloadMagazine(mContext, currentDownloadList);
                                // The redraw comes before the callback, so the row already shows
                                // its progress bar when the download is handed on.
                                notifyDataSetChanged();
                                listItemClick.onListDownloadClicked(finalPos, allMagazineList.get(finalPos), buttonText);
                                okToContinue = true;
                            } else {
                                CommonUtility.showToast(mContext, mContext.getString(R.string.no_internet_title));
                            }
                        }
                    }

                    if (!buttonText.equalsIgnoreCase(mContext.getString(R.string.read))) {
                        if (!okToContinue) {
                            showLoginRequiredDialog();
                        }
                    }

                    if (buttonText.equalsIgnoreCase(mContext.getString(R.string.read))) {
                        listItemClick.onListDownloadClicked(finalPos, allMagazineList.get(finalPos), buttonText);
                    }
                }

            });

            // Closes any open preview by resetting currentCoverFlowPos, then opens the store's
            // magazine screen with the title and key of the store at this position.
            holder.magazineHeaderLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentCoverFlowPos = -1;
                    Intent newMagazineActivity = new Intent(mContext, StoreMagazineActivity.class);
                    newMagazineActivity.putExtra("store_title", storeList.get(finalPos).storeTitle);
                    newMagazineActivity.putExtra("store_key", storeList.get(finalPos).storeKey);
                    mContext.startActivity(newMagazineActivity);
                    CommonUtility.pushUpActivity(mContext);
                }
            });

            // Resets currentCoverFlowPos without a redraw and flips the container out; the content
            // is swapped back in and the spinner hidden only when the flip ends, through the
            // listener added right after start.
            holder.closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentCoverFlowPos = -1;
                    final ViewHolder coverFlowViewHolder = (ViewHolder) v.getTag();
                    Animator animation = AnimatorInflater.loadAnimator(mContext, R.anim.flip_right);
                    animation.setTarget(coverFlowViewHolder.coverflowLl);
                    animation.start();

                    animation.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            coverFlowViewHolder.magazineContentLl.setVisibility(View.VISIBLE);
                            coverFlowViewHolder.coverflowLl.setVisibility(View.INVISIBLE);
                            coverFlowViewHolder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                }
            });

            // Tapping the cover opens the details, like the details button.
            holder.magazineCoverIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItemClick.onListDetailClicked(finalPos, allMagazineList);
                }
            });

            // With paid magazines hidden, each row starts hidden and shows only after handler has
            // checked its price and found it free; a row with no price reply yet stays hidden.
            if (CoreConstant.HidePaidMagazines) {
                convertView.setVisibility(View.GONE);

                if (allMagazineList.get(position).visibilityChecked) {
                    if (!allMagazineList.get(position).hideMe) {
                        convertView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Sets the price label and the download button text for one magazine. The button reads read
     * when index.xml and the PDF exist, the id is in the downloaded list and version.txt matches
     * the magazine's version; update when the versions differ; download when version.txt is
     * missing. Without those files or the listing, a paid magazine shows its formatted price and a
     * free one shows download.
     */
    private void setValidTexts(View priceTv, View downloadBtn, MagazineDetailDto magazineDetailObj, boolean isNewPrice) {
        if (magazineDetailObj != null) {
            String price = "";

            if(isNewPrice) {
                price = magazineDetailObj.newPrice;
            } else {
                price = magazineDetailObj.price;
            }

            // Free magazines hide the price label; paid ones show it, also in a row recycled from a
            // free one.
            if (magazineDetailObj.checkFree(price)) {
                priceTv.setVisibility(View.GONE);
            } else {
                priceTv.setVisibility(View.VISIBLE);
            }

            // All three files live in the magazine's folder; for id 42 the PDF is 42.pdf.
            File xmlFile = new File(CoreConstant.getMagazineFolder(magazineDetailObj.id) + "/index.xml");
            File pdfFile = new File(CoreConstant.getMagazineFolder(magazineDetailObj.id) + "/" + magazineDetailObj.id + ".pdf");
            File versionFile = new File(CoreConstant.getMagazineFolder(magazineDetailObj.id) + "/version.txt");
            boolean isinlist = false;

            // Rereads the downloaded list when both files exist, so a download finished since
            // construction counts.
            if (xmlFile.exists() && pdfFile.exists()) {
                updatePreviouslyDownloadedMagazines();
            }

            if (previouslyDownloadedMagazines.size() > 0) {
                for (MagazineDetailDto downloadedMagazine : previouslyDownloadedMagazines) {
                    if (magazineDetailObj.id == downloadedMagazine.id) {
                        isinlist = true;
                        break;
                    }
                }
            }

            String version = null;

            if (xmlFile.exists() && pdfFile.exists() && isinlist) {
                if (versionFile.exists()) {
                    version = FileUtility.readFromFile(versionFile);
                }

                if (version != null) {
                    // The file must hold a whole number, whitespace around it removed by trim;
                    // other text makes parseInt throw NumberFormatException, which this method
                    // does not catch.
                    int cachedVersion = Integer.parseInt(version.trim());

                    if (magazineDetailObj.version == cachedVersion) {
                        ((TextView) downloadBtn).setText(R.string.read);
                    } else {
                        ((TextView) downloadBtn).setText(R.string.update);
                    }
                } else {
                    ((TextView) downloadBtn).setText(R.string.download);
                }
            } else {
                if (!magazineDetailObj.checkFree(price)) {
                    ((TextView) downloadBtn).setText(CommonUtility.formatPrice(price, true));
                } else {
                    ((TextView) downloadBtn).setText(R.string.download);
                }
            }
        }
    }

    /**
     * Holds a row's child views, found once on inflation and stored as the row's tag.
     */
    class ViewHolder {
        TextView storeNameTv;
        TextView magazinePriceTv;
        TextView magazineTitleTv;
        TextView allEditionsTv;
        ImageView magazineCoverIv;
        TextView previewBtn;
        TextView detailsBtn;
        TextView shareBtn;
        TextView abboBtn;
        LinearLayout group_abbo;
        LinearLayout group_share;
        LinearLayout group_preview;
        TextView downloadBtn;
        RelativeLayout magazineContentLl;
        LinearLayout magazineHeaderLl;
        LinearLayout coverflowLl;
        CoverFlow coverFlowView;
        ImageButton closeBtn;
        ImageView closeIv;
        LinearLayout optionButtonsLl;
        ProgressBar downloadBar;
        ProgressBar coverProgressBar;
        ProgressBar progressBar;
    }

    /**
     * Shows a loading dialog and starts GetPriceService once per non-null entry, passing the
     * entry, its index, an isLast flag and a Messenger. Any exception is printed and otherwise
     * ignored, leaving the dialog as it is.
     */
    private void getUpdatedPrice(List<MagazineDetailDto> magazineList) {
        try {
            dialog = CommonUtility.getProgressDialog(mContext, "", mContext.getString(R.string.loading), false);
            dialog.show();

            // handler is set by a field initializer, which runs before the constructor bodies, so
            // it exists when this call happens; one Messenger serves every request, so all replies
            // reach that same handler.
            Messenger messenger = new Messenger(handler);

            for (int i = 0; i < magazineList.size(); i++) {
                if (magazineList.get(i) != null) {
                    Intent priceIntent = new Intent(mContext, GetPriceService.class);
                    priceIntent.putExtra("download_object", magazineList.get(i));
                    priceIntent.putExtra("magazine_position", i);

                    // isLast marks only the request for the final index; handler redraws and
                    // closes the dialog on that reply alone.
                    if (i == magazineList.size() - 1) {
                        priceIntent.putExtra("isLast", true);
                    } else {
                        priceIntent.putExtra("isLast", false);
                    }

                    priceIntent.putExtra("messenger", messenger);
                    mContext.startService(priceIntent);
                }
            }

            // An empty list sends no request and so gets no last reply, which is why the dialog is
            // hidden here.
            if (magazineList.size() == 0) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.hide();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown by the download click when login is required and the cached flag says logged out; it
     * uses the light Holo theme on mContext.
     */
    private void showLoginRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(mContext.getString(R.string.login_required_title));
        builder.setMessage(mContext.getString(R.string.login_required_message_alternate));
        builder.setPositiveButton(mContext.getString(R.string.login_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(mContext.getString(R.string.cancel_text),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Receives GetPriceService replies on the thread whose looper it was created on. Each reply
     * stores the new price on the matching row and, when paid magazines are hidden, marks the row
     * checked and hides it unless the price is free. Only the reply flagged isLast redraws the
     * list and schedules the dialog's dismissal. Exceptions are printed and the reply is dropped.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                Bundle updatedData = msg.getData();
                MagazineDetailDto updatedMagazine = (MagazineDetailDto) updatedData.get("download_object");
                // pos is the index sent with the request; setAds may have moved the entry since,
                // so it is looked up again by its id.
                int pos = updatedData.getInt("magazine_position");
                for (int i = 0; i < allMagazineList.size(); i++) {
                    if (allMagazineList.get(i) != null && allMagazineList.get(i).id == updatedMagazine.id) {
                        // The last matching row wins; if no row has the id, the index sent with
                        // the request is used.
                        pos = i;
                    }
                }

                allMagazineList.get(pos).newPrice = (updatedMagazine.newPrice);

                if(CoreConstant.HidePaidMagazines) {
                    allMagazineList.get(pos).visibilityChecked = true;
                    if (!allMagazineList.get(pos).checkFree(allMagazineList.get(pos).newPrice)) {
                        allMagazineList.get(pos).hideMe = true;
                    }
                }

                // The redraw follows the reply to the final index's request, whatever order the
                // other replies came in.
                if (updatedData.getBoolean("isLast", false)) {
                    notifyDataSetChanged();

                    if (dialog != null && dialog.isShowing()) {
                        // Dismissal waits two seconds and checks isShowing again, since the dialog
                        // may have been closed in the meantime.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }, 2000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
