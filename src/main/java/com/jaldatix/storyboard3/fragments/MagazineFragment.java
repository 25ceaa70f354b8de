/*
 * Shows the magazines of one or more stores in a grid, with an ad or a flipping banner strip above
 * it, and handles preview, share, detail, purchase and download actions from the grid items.
 * onCreateView shows a progress dialog and defers initView until ads are loaded. onActivityCreated
 * gets the store list, from the network through onStoreLoaded or from the file cache offline, and
 * loadAllData then requests each store's magazines. Online results arrive through magazinHandler
 * and offline results come from a cached map; both go to setSingleStoreToAdapter or
 * setListToAdapter. Those methods share mStoresList, allMagazines, isSingleStore, magazineAdapter
 * and dialog. A network receiver registered in onResume and unregistered in onPause resets
 * downloads on the adapter when the connection drops.
 */
package com.jaldatix.storyboard3.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.activities.WebActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.ad.AdDTO;
import com.ee.jaldatix.core.dto.ad.AdLoadedListener;
import com.ee.jaldatix.core.dto.ad.AdManager;
import com.ee.jaldatix.core.dto.ad.AdPosition;
import com.ee.jaldatix.core.dto.magazine.Magazine;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.dto.magazine.MagazineFilter;
import com.ee.jaldatix.core.dto.magazine.MagazineFilterDto;
import com.ee.jaldatix.core.dto.payment.SubscriptionDto;
import com.ee.jaldatix.core.dto.store.Store;
import com.ee.jaldatix.core.dto.store.StoreDto;
import com.ee.jaldatix.core.interfaces.OnAlertClickListener;
import com.ee.jaldatix.core.interfaces.OnMagazineContentDownloadListener;
import com.ee.jaldatix.core.interfaces.OnPurchaseFinishListener;
import com.ee.jaldatix.core.task.AsyncBitmapCallback;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.CustomImageDownload;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.views.coverflow.CoverFlow;
import com.ee.jaldatix.core.views.coverflow.ResourceImageAdapterBitMap;
import com.jaldatix.storyboard3.MagazineDetailActivity;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.adapters.MagazineAdapter;
import com.jaldatix.storyboard3.listener.OnListItemClick;
import com.jaldatix.storyboard3.views.SwipeGestureDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.jaldatix.tagmanager.TagManagerUtil;

/**
 * Implements the callbacks of the grid items, coverflow loading, content downloads, alerts,
 * purchases, filter loading, detail dialog dismissal and store loading, so that each result is
 * routed back into the shared adapter.
 */
public class MagazineFragment extends Fragment implements
OnListItemClick, Magazine.OnCoverflowLoadedListener, OnMagazineContentDownloadListener, OnAlertClickListener, OnPurchaseFinishListener, MagazineFilter.OnMagazineFilterLoadedListener, MagazineDetailDialogFragment.OnMagazineDetailDialogDismiss, Store.OnStoreLoadedListener {

	public static final int BILLING_RESPONSE = 101;

	/**
	 * Holds one inner list per store whose magazines reached setListToAdapter, in the order they
	 * arrived; initView and reloadDataFromPopup clear it so a reload does not append to old lists.
	 */
	private List<List<MagazineDetailDto>> allMagazines = new ArrayList<List<MagazineDetailDto>>();
	private GridView magazineGv;
	private TextView emptyView;
	private LinearLayout ad_bottomLL;
	/**
	 * Comes from onStoreLoaded online or from FileUtility.getStores offline; it stays null offline
	 * when nothing is cached, and loadAllData then only shows the no-internet alert.
	 */
	private List<StoreDto> mStoresList;
	public static final String STORE_TITLE = "store_title";
	public static final String STORE_KEY = "store_key";
	/**
	 * Set by loadAllData when exactly one store is loaded; the first list that arrives, from the
	 * handler or the offline branch, consumes it and resets it to false.
	 */
	private boolean isSingleStore;

	// flipper for magazines
	private ViewFlipper mViewFlipper;
	/**
	 * Recreated on each setFlipperImage call; the touch listener reads this field, so touches go
	 * to the detector created last.
	 */
	private GestureDetector detector;
	/**
	 * Holds the magazines URL of the store that loadAllData is currently visiting; offline it is
	 * the key looked up in the cached magazine map.
	 */
	private String magazineUrl=null;
	
	/**
	 * Used only when Magazine_ShowBannerLocally is set; each image is given the fixed aspect ratio
	 * 2.66 in initView.
	 */
	private int[] bannerImagesDrawable = {
			R.drawable.magazine_banner1, 
			R.drawable.magazine_banner2
	};
	/**
	 * Remote banners, each downloaded separately; a banner is added to the flipper only if its
	 * download returns a bitmap.
	 */
	private String[] bannerImageUrl = {
			CoreConstant.Magazine_BannerURL + "/01.png",
			CoreConstant.Magazine_BannerURL + "/02.png",
			CoreConstant.Magazine_BannerURL + "/03.png",
			CoreConstant.Magazine_BannerURL + "/04.png",
			CoreConstant.Magazine_BannerURL + "/05.png"
	};
	private ImageView bannerIv;
	/**
	 * Non-null while a tablet detail dialog exists and reset on dismiss; onResume re-registers
	 * this fragment as the download listener only when no detail dialog is visible.
	 */
	private MagazineDetailDialogFragment dialogFragment=null;

	//codes for Ad Section
	private List<AdDTO> _ads = new ArrayList<AdDTO>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The receiver is created here so that it exists before onResume registers it.
		final View root = inflater.inflate(R.layout.fragment_magazine_landing, container, false);
		networkChangeReceiver=new NetworkChangeReceiver();
		magazineGv = (GridView) root.findViewById(R.id.magazine_gv);
		emptyView = (TextView) root.findViewById(R.id.magazine_gv_empty);
		ad_bottomLL = (LinearLayout) root.findViewById(R.id.magazines_ad_bottom);
		mViewFlipper = (ViewFlipper) root.findViewById(R.id.view_flipper);

		// The dialog is dismissed once magazines reach an adapter, in setListToAdapter for the
		// last store or in setSingleStoreToAdapter, when the last store brings no list, or offline
		// at the end of loadAllData.
		dialog = CommonUtility.getProgressDialog(getActivity(), "", getString(R.string.loading), false);
		dialog.show();

		// initView runs only after the ad manager reports completion, so getAdsForScreen sees the
		// loaded ads.
		AdManager.loadAdsLate(new AdLoadedListener() {			
			@Override
			public void onLoadCompleted() {
				initView(root);
			}
		});
		
		TagManagerUtil.pushScreen(Core.getInstance().getCoreSetup().getAppContext(), "magazinesScreen", "Magazines");
		
		return root;
	}
	
	/**
	 * The bottom ad, if any, is added below the grid. A top ad replaces everything in the flipper.
	 * Otherwise the flipper shows local or downloaded banners, or is hidden when banners are off.
	 */
	private void initView(View root){
		_ads = AdManager.getAdsForScreen(AdDTO.AdScreen.Magazines);
		final AdPosition topAd = AdManager.isAdOnPosition(_ads, AdManager.POSmagazineTop);
		final AdPosition bottomAd = AdManager.isAdOnPosition(_ads, AdManager.POSmagazineBottom);

		if (bottomAd.hasAd) {
			ad_bottomLL.addView(AdManager.createNewView(LayoutInflater.from(Core.getInstance().getCoreSetup().getAppContext()), (ViewGroup)root, bottomAd.ad, getActivity(), true, true));
			ad_bottomLL.setVisibility(View.VISIBLE);
		}

		if (topAd.hasAd) {
			// when ad is on top then remove and add only the ad.
			mViewFlipper.removeAllViews();

			mViewFlipper.setVisibility(View.VISIBLE);
			mViewFlipper.addView(AdManager.createNewView(LayoutInflater.from(Core.getInstance().getCoreSetup().getAppContext()), (ViewGroup)root, topAd.ad, getActivity(), true));
			
		} else {
			if (CoreConstant.Magazine_BannerOn){
				//codes for custom banner 
				if(CoreConstant.Magazine_ShowBannerLocally){
					// For example, on a 1080 px wide screen each local banner makes the flipper
					// 1080 / 2.66 ≈ 406 px high.
					for (int i = 0; i < bannerImagesDrawable.length; i++) {
						bannerIv = new ImageView(getActivity());
						bannerIv.setBackgroundResource(bannerImagesDrawable[i]);
						setFlipperImage(bannerIv,(float) 2.66);
					}

				}else{
					// Connectivity is checked once and the result is passed to every banner
					// download.
					boolean hasInternet=InternetUtility.isInternetAvailable(getActivity());
					for (int i = 0; i < bannerImageUrl.length; i++) {
						final CustomImageDownload imageDownload = new CustomImageDownload();
						imageDownload.Download(bannerImageUrl[i],hasInternet, new AsyncBitmapCallback() {

							@Override
							public void onComplete(Bitmap bm) {
								// A null bitmap means the download failed, and that banner is
								// skipped; banners are added in the order their downloads
								// complete.
								if(bm!=null){
									int w = bm.getWidth();
									int h = bm.getHeight();
									ImageView imgV =new ImageView(getActivity());
									imgV.setImageBitmap(bm);
									// The aspect ratio comes from the bitmap; for example, a
									// 1200×400 image gives 3.0, so the flipper height becomes the
									// screen width divided by 3.
									setFlipperImage(imgV,(float) w/h);
							} 
							}

						});
					}
				}
			}

			else{
				mViewFlipper.setVisibility(View.GONE);
			}
			
		}
		
		// clear previously loaded magazines in case of multiple calls
		allMagazines.clear();

	}
	
	/**
	 * Shown in onCreateView and dismissed by the paths described there.
	 */
	private ProgressDialog dialog;
	/**
	 * Built when the field is initialised, so it is bound to the looper of the thread that
	 * constructs the fragment. It receives one message per store, with the keys "magazineUrl",
	 * "magazineList" and "magazineLastStore".
	 */
	Handler magazinHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle magazinesBundle = msg.getData();
			
			String url= magazinesBundle.getString("magazineUrl");
			
			@SuppressWarnings("unchecked")
			List<MagazineDetailDto> magazineDetailList = (List<MagazineDetailDto>) magazinesBundle.getSerializable("magazineList");
			boolean isLastStore=magazinesBundle.getBoolean("magazineLastStore", false);
			
			// The cached map is read, the new list is stored under the URL from the message, and
			// the map is written back, so that loadAllData's offline branch can find the list
			// later.
			HashMap<String, List<MagazineDetailDto>> magazineStoreHash = FileUtility.getMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext()); 
			if(magazineStoreHash==null){
				magazineStoreHash=new HashMap<String, List<MagazineDetailDto>>();
			}
			
			if(url!=null && magazineDetailList!=null){
				magazineStoreHash.put(url, magazineDetailList);
				FileUtility.addMagazine(Core.getInstance().getCoreSetup().getAppContext(), magazineStoreHash);
			}
			
			// A null list only shows the empty view; it still dismisses the dialog when it was the
			// last store's message.
			if (magazineDetailList != null) {
				if(isSingleStore){
					setSingleStoreToAdapter(magazineDetailList);
					// Reset so that any later message takes the multi-store path.
					isSingleStore=false;
				}else{
					setListToAdapter(magazineDetailList, isLastStore);
				}
			} else {
				emptyView.setVisibility(View.VISIBLE);
				if (isLastStore) {
					dialog.dismiss();
				}
			}
		}
	};
	@Override
	public void onStoreLoaded(List<StoreDto> stores) {
		// The stores are written to file so that onActivityCreated can use them offline.
		mStoresList=stores;
		FileUtility.writeStores(Core.getInstance().getCoreSetup().getAppContext(), stores);
		loadAllData();
	}
	/**
	 * Reuses the current mStoresList without fetching stores again; allMagazines is cleared first
	 * because setListToAdapter appends to it.
	 */
	public void reloadDataFromPopup(){
		allMagazines.clear();
		loadAllData();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Online, the store fetch is asynchronous and continues in onStoreLoaded; offline, the
		// cached stores are loaded directly.
		if(InternetUtility.isInternetAvailable(getActivity())){
			Store.startLoadingStores(CoreApiConstants.getVariableStoresURL(Core.getInstance().getCoreSetup().getVariableStoreMainKey()),this);
		}else{
			mStoresList=FileUtility.getStores(Core.getInstance().getCoreSetup().getAppContext());
			loadAllData();
		}
		super.onActivityCreated(savedInstanceState);
	}
	private void loadAllData(){
		// When no filters are cached they are requested in the background, and
		// onMagazineFilterLoaded saves them; this load does not wait for them.
		List<MagazineFilterDto> filters = MagazineFilter.getFilters(Core.getInstance().getCoreSetup().getAppContext(), MagazineFilter.CategoryType.EDITION);

		if(mStoresList!=null){
			if (filters == null) {
				MagazineFilter.startLoadingFilters(MagazineFilter.CategoryType.EDITION, this);
			}

			int storesSize = mStoresList.size();

			// With SingleStore set, only the first store in the list is loaded, however many the
			// list holds.
			if(CoreConstant.SingleStore){
				storesSize=1;
			}
			if (storesSize == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				for (int i = 0; i < storesSize; i++) {
					// For example, with 3 stores this stays false and all three lists accumulate
					// in allMagazines; with 1 store the list goes straight to
					// setSingleStoreToAdapter.
					if(storesSize==1){
						isSingleStore=true;
					}
					magazineUrl = CoreApiConstants.getMagazines(mStoresList.get(i).storeKey);
					boolean isLastStore=false;
					// For example, with storesSize 3 only i = 2 is flagged; that flag makes
					// setListToAdapter build the adapter and lets the handler dismiss the dialog.
					if(i == storesSize - 1){
						isLastStore=true;
					}
					if (InternetUtility.isInternetAvailable(getActivity())){
						Magazine.startLoadingStoreMagazines(getActivity(), magazinHandler, mStoresList.get(i).storeKey,isLastStore);
					} else {
						HashMap<String, List<MagazineDetailDto>> magazineStoreHash = FileUtility.getMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext()); 
						if(magazineStoreHash!=null){
							// A store with no cached entry is skipped and adds nothing to
							// allMagazines.
							if(magazineStoreHash.containsKey(magazineUrl)){
								if(isSingleStore){
									setSingleStoreToAdapter(magazineStoreHash.get(magazineUrl));
									isSingleStore=false;
								}else{
									setListToAdapter(magazineStoreHash.get(magazineUrl), isLastStore);
								}
							}
						}else{
						CommonUtility.showAlert(getActivity(), getString(R.string.no_internet_title), getString(R.string.no_internet_message));
						}
					}
				}
			}
		}else if(!InternetUtility.isInternetAvailable(getActivity())){
			CommonUtility.showAlert(getActivity(), getString(R.string.no_internet_title), getString(R.string.no_internet_message));
		}
		// Offline every list above has been handled by now, also when none was shown.
		if (!InternetUtility.isInternetAvailable(getActivity())) {
			dialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		// Registered on every resume and paired with the unregister call in onPause, so the
		// receiver is registered at most once at a time.
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");  
		networkFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		getActivity().registerReceiver(networkChangeReceiver, networkFilter);
		
		if(magazineAdapter!=null){
			// Refreshes the grid so that download state changes made while the fragment was paused
			// are shown.
			magazineAdapter.updateView();
		}
		if(dialogFragment==null || !dialogFragment.isVisible()){
			Core.getInstance().getCoreSetup().setOnMagazineContentDownloadListener(this);
		}
		
		super.onResume();
	}

	private MagazineAdapter magazineAdapter;

	/**
	 * adding image to flipper
	 * **/
	private void setFlipperImage(ImageView bannerIv,float aspect) {
		WindowManager wm = (WindowManager) Core.getInstance().getCoreSetup().getAppContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int w =  size.x;

		// For example, w = 1080 and aspect = 2.66 give h ≈ 406.0, which the cast below turns into
		// 406.
		float h = w / aspect;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, (int) h);

		mViewFlipper.setLayoutParams(layoutParams);

		mViewFlipper.addView(bannerIv);

		mViewFlipper.setAutoStart(true);

		mViewFlipper.setFlipInterval(CoreConstant.Magazine_Banner_FilpInterval);

		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_in));

		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_out));

		mViewFlipper.startFlipping();

		detector = new GestureDetector(new SwipeGestureDetector(getActivity(), mViewFlipper));
		mViewFlipper.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				detector.onTouchEvent(event);

				// Returning true consumes every touch, so the flipper keeps receiving the rest of
				// each gesture for the swipe detector.
				return true;

			}

		});
	}


	/**
	 * Appends each store's list as it arrives; the adapter is built only when the list flagged as
	 * last store arrives.
	 */
	private void setListToAdapter(List<MagazineDetailDto> magazineDetailList,boolean isLastStore) {
		allMagazines.add(magazineDetailList);
		if(isLastStore){
			if (allMagazines.size() > 0) {
				// The adapter's copy of mStoresList gets the ad slots, so a reload still finds only
				// stores in mStoresList, while allMagazines keeps one entry per loaded store with no
				// null slots.
				List<StoreDto> adStoresList = new ArrayList<StoreDto>(mStoresList);
				// The loop checks the growing list. When an ad belongs at index i, the store is
				// copied to i + 1 and slot i becomes null. For example, [A, B] with an ad at 0
				// becomes [null, A, B], and the loop goes on with A at index 1.
				for(int i=0;i<adStoresList.size();i++){
					AdPosition AdOnPos = AdManager.isAdOnPosition(_ads, i, 0);
					if (AdOnPos.hasAd) {
						
						adStoresList.add(i+1, adStoresList.get(i));
						adStoresList.set(i, null);
					}
				}
				magazineAdapter = new MagazineAdapter(getActivity(), allMagazines, adStoresList, this, true);
				magazineAdapter.setAds(_ads);			
				magazineGv.setEmptyView(emptyView);
				magazineGv.setAdapter(magazineAdapter);
			}
			dialog.dismiss();
		}
	}
	
	/**
	 *  magazine filtering
	 * */
	private List<MagazineDetailDto> FilterMagazineDetailList(List<MagazineDetailDto> full_list){
		List<MagazineDetailDto> output = new ArrayList<MagazineDetailDto>();

		List<Integer> selectedIds = MagazineFilter.getSelectedFilters(getActivity());

		if(selectedIds.size()==0) return full_list;

		for(MagazineDetailDto mag: full_list){			
			if(mag.hasCategories() && mag.containsCategory(selectedIds)){
				output.add(mag);
			}
		}
		return output;
	}

	/**
	 * Only this single-store path applies the category filter; the title comes from the first
	 * store in mStoresList.
	 */
	private void setSingleStoreToAdapter(List<MagazineDetailDto> magazineDetailList) {
		List<MagazineDetailDto> list=FilterMagazineDetailList(magazineDetailList);
		magazineAdapter = new MagazineAdapter(getActivity(), list, mStoresList.get(0).storeTitle, this, false);
		magazineGv.setEmptyView(emptyView);
		magazineAdapter.setAds(_ads);
		magazineGv.setAdapter(magazineAdapter);
		dialog.dismiss();
	}


	@Override
	public void onListAbboClicked(int position, final MagazineDetailDto magazineDto) {
		if (InternetUtility.isInternetAvailable(getActivity())) {
			Intent browserIntent = new Intent(getActivity(), WebActivity.class);
			browserIntent.putExtra("loadWebUrl", "news");
			browserIntent.putExtra("newsUrl", magazineDto.PromoUrl);
			startActivity(browserIntent);
		} else {
			CommonUtility.showToast(getActivity(), getActivity().getString(R.string.no_internet_title));
		}
	}

	@Override
	public void onListDetailClicked(int position, final List<MagazineDetailDto> magList) {
		// Tablets get a dialog, and any dialog already tagged "detail_dialog" is removed in the
		// same transaction before the new one is shown, so only one stays open; phones open
		// MagazineDetailActivity with the magazine as an extra.
		if (CommonUtility.isTablet(getActivity())) {
			dialogFragment = new MagazineDetailDialogFragment(magList.get(position), this);
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			MagazineDetailDialogFragment prev = (MagazineDetailDialogFragment) fragmentManager.findFragmentByTag("detail_dialog");
			if (prev != null)
				fragmentTransaction.remove(prev);
			dialogFragment.show(fragmentTransaction, "detail_dialog");
		} else {
			startActivity(new Intent(getActivity(), MagazineDetailActivity.class).putExtra("magazine_content", magList.get(position)));
		}
	}

	@Override
	public void onListShareClicked(int position, List<MagazineDetailDto> magList) {
		if (InternetUtility.isInternetAvailable(getActivity())) {
			// The share button press is recorded before the share call, which gets the title,
			// description, thumbnail and id as a string.
			TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "shareButton", magList.get(position).title);
			
			InternetUtility.share(getActivity(), magList.get(position).title, 
					magList.get(position).description, magList.get(position).thumbnail, String.valueOf(magList.get(position).id));

		} else {
			CommonUtility.showToast(getActivity(), getString(R.string.no_internet_message));
		}
	}

	@Override
	public void onListPreviewClicked(CoverFlow coverflowView, ProgressBar progressBar, long id) {
		coverflowView.setVisibility(View.VISIBLE);
		// Pages load asynchronously, and the result comes back in OnCoverflowLoaded with the same
		// view and progress bar.
		Magazine.startLoadingCoverflowPages(this, coverflowView, progressBar, id, CoreConstant.getMagazineFolder());
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void OnCoverflowLoaded(ArrayList<Bitmap> thumbnailPagesList, CoverFlow coverFlowView, ProgressBar progressBar) {
		// The spinner is hidden even when loading failed; a null list leaves the coverflow's
		// adapter unchanged.
		progressBar.setVisibility(View.INVISIBLE);
		if (thumbnailPagesList != null) {
			BaseAdapter coverImageAdapter = new ResourceImageAdapterBitMap(getActivity(), thumbnailPagesList);
			// Keeps the page bitmaps on the view as its tag, next to the adapter that shows them.
			coverFlowView.setTag(thumbnailPagesList);
			coverFlowView.setAdapter(coverImageAdapter);
			coverFlowView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onListDownloadClicked(int position, final MagazineDetailDto magazineDto, String action) {
		// Check for disk space before downloading
		boolean hasSpace = CoreConstant.hasEnoughSpace(Core.getInstance().getCoreSetup().getAppContext());
		if (!hasSpace) {
			long freespace = CoreConstant.getFreeDiskSpace(Core.getInstance().getCoreSetup().getAppContext());
			CommonUtility.showAlert(getActivity(), getString(R.string.error_diskspace_title), getString(R.string.error_diskspace_text, CoreConstant.formatDiskSpace(Core.getInstance().getCoreSetup().getAppContext(), freespace))); 
		} else if (action.equalsIgnoreCase(getString(R.string.buy))) {
			
			TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "buyButton", magazineDto.title);
			
			if (InternetUtility.isInternetAvailable(getActivity())) {
				((CoreChildActivity) getActivity()).launchPurchaseFlow(magazineDto, this);
			} else {
				CommonUtility.showToast(getActivity(), getString(R.string.no_internet_message));
			}
		} else if (action.equalsIgnoreCase(getString(R.string.download))){
			
			TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "downloadButton", magazineDto.title);
			
			// Download and update both go through onAlertClicked; the true flag used for update
			// makes it delete the existing content first.
			onAlertClicked("start_download", magazineDto, false);
		} else if (action.equalsIgnoreCase(getString(R.string.read))) {
			CommonUtility.openMagazine(getActivity(), magazineDto.id, CoreConstant.getMagazineFolder(),"0");
		} else if (action.equalsIgnoreCase(getString(R.string.update))) {
			onAlertClicked("start_download", magazineDto, true);
		}
	}

	@Override
	public void onMagazineContentDownloaded(boolean downloaded, final MagazineDetailDto downLoadedMagazine) {
		// The failure toast needs an attached fragment, because getString and getActivity depend
		// on it.
		if(!downloaded && isAdded()){
			CommonUtility.showToast(getActivity(), getString(R.string.downloading_failed));
			
		}
		
		// The adapter is touched only while the fragment is visible; otherwise onResume refreshes
		// the grid later.
		if(isVisible()){
			
			downLoadedMagazine.isDownloading=false;
			magazineAdapter.updateView();
			
			magazineAdapter.updatePrice(downLoadedMagazine, true);
		}
	}
	private NetworkChangeReceiver networkChangeReceiver;
	@Override
	public void onPause() {
		// Matches the registration in onResume; unregistering a receiver that is not registered
		// would throw.
		getActivity().unregisterReceiver(networkChangeReceiver);
		super.onPause();
	}
	private class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Every connectivity or Wi-Fi broadcast lands here, but only a lost connection acts,
			// resetting the adapter's downloads.
			boolean isInternetAvailable=InternetUtility.isInternetAvailable(getActivity());
			if(!isInternetAvailable){
				if(magazineAdapter!=null){
					magazineAdapter.resetDownloads();
				}
			}
		}
	}

	@Override
	public void onAlertClicked(String action, Object magObj, boolean isUpdate) {
		if(action.equals("start_download")){
			if(InternetUtility.isInternetAvailable(getActivity())){
				MagazineDetailDto currentMagazine=(MagazineDetailDto)magObj;

				Long magId = currentMagazine.id;
				
				HashMap<String, Integer> currentDownloadList = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
				if (currentDownloadList == null)
				{
					currentDownloadList = new HashMap<String, Integer>();
				}
				
				// The key is built from the id; for example, id 42 is stored as "magazine_42" →
				// 42.
				currentDownloadList.put("magazine_" + magId.toString(), magId.intValue());
				FileUtility.addDownloadMagazine(Core.getInstance().getCoreSetup().getAppContext(), currentDownloadList);
				
				currentMagazine.isDownloading=true;
				magazineAdapter.updateView();
				
				magazineAdapter.updatePrice(currentMagazine, false);
				
				if(isUpdate){
					// For an update the old content folder is deleted first, so the download
					// starts with an empty folder.
					FileUtility.deleteDirectory(new File(CoreConstant.getMagazineFolder(currentMagazine.id)));
				}
				// Registered just before starting, so completion is reported to
				// onMagazineContentDownloaded here.
				Core.getInstance().getCoreSetup().setOnMagazineContentDownloadListener(this);
				
				Magazine.startDownloadingMagazineContent(Core.getInstance().getCoreSetup().getAppContext(), currentMagazine, CoreConstant.getMagazineFolder());
			}else{
				CommonUtility.showToast(getActivity(), getString(R.string.no_internet_message));
			}
		}
	}

	@Override
	public void onPurchaseFinished(Object magazineObj, SubscriptionDto subscription, int result, String transactionID) {
		// 0: purchased, 1: error, 7: already owned
		switch (result) {
		case 0:
			CommonUtility.showDownloadAlert(getActivity(), getString(R.string.purchase_success_title), getString(R.string.purchase_success_message), magazineObj, this);
			break;
		case 1:
			CommonUtility.showAlert(getActivity(), getString(R.string.purchase_error_title), getString(R.string.try_again_message));
			break;
		case 7:
			CommonUtility.showDownloadAlert(getActivity(), getString(R.string.purchase_success_title), getString(R.string.already_owned), magazineObj, this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onMagazineDetailDialogDismiss(boolean isDismiss) {
		// Acts only while the fragment is visible and the dialog reports a real dismissal. It
		// forgets the dialog, refreshes the grid and takes back the download listener.
		if(isVisible() && isDismiss){
			dialogFragment=null;
			if(magazineAdapter!=null){
				magazineAdapter.updateView();
			
				// A login made in the detail dialog sets this shared flag; it is cleared here and
				// all prices are refreshed with a null magazine.
				if(MagazineDetailDialogFragment.isLoggedInFromDetailPage){
					MagazineDetailDialogFragment.isLoggedInFromDetailPage=false;
					magazineAdapter.updatePrice(null, true);
				}
			}
			Core.getInstance().getCoreSetup().setOnMagazineContentDownloadListener(this);
		}
	}

	@Override
	public void onMagazineFilterLoaded(List<MagazineFilterDto> filters) {
		// Caches the EDITION filters so that later getFilters calls in loadAllData find them
		// without requesting them again.
		MagazineFilter.setFilters(Core.getInstance().getCoreSetup().getAppContext(), filters, MagazineFilter.CategoryType.EDITION);		
	}
}
