/*
 * Shows the magazines of one store in a grid and handles buying, downloading, reading, updating,
 * sharing and previewing them. Setup waits for the ads, then runs initView and loadContent.
 * loadContent either starts an online load, whose result reaches magazinHandler, or reads the
 * cached store map when offline. The handler caches each list by URL and hands it to a new
 * MagazineAdapter, whose item callbacks return through OnListItemClick. Purchases end in
 * onPurchaseFinished, whose download alert leads to onAlertClicked; that method starts the
 * download, and completion arrives in onMagazineContentDownloaded.
 */
package com.jaldatix.storyboard3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.ee.jaldatix.core.dto.payment.SubscriptionDto;
import com.ee.jaldatix.core.interfaces.OnAlertClickListener;
import com.ee.jaldatix.core.interfaces.OnMagazineContentDownloadListener;
import com.ee.jaldatix.core.interfaces.OnPurchaseFinishListener;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.views.coverflow.CoverFlow;
import com.ee.jaldatix.core.views.coverflow.ResourceImageAdapterBitMap;
import com.jaldatix.storyboard3.adapters.MagazineAdapter;
import com.jaldatix.storyboard3.fragments.MagazineDetailDialogFragment;
import com.jaldatix.storyboard3.listener.OnListItemClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.jaldatix.tagmanager.TagManagerUtil;

public class StoreMagazineActivity extends CoreChildActivity implements OnListItemClick, 
		Magazine.OnCoverflowLoadedListener, OnMagazineContentDownloadListener, OnAlertClickListener, OnPurchaseFinishListener, MagazineDetailDialogFragment.OnMagazineDetailDialogDismiss{
	/**
	 * Registered in onResume and unregistered in onPause; onDestroy tries once more and tolerates
	 * the resulting exception.
	 */
	private NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
	private ProgressBar loaderbar;
	private GridView magazineGv;
	private TextView magazineTitleTv;
	private MagazineAdapter magazineAdapter;
	/**
	 * Grid position from the most recent download button click; onAlertClicked stores it in the
	 * download list, including when the download is started from a purchase alert.
	 */
	private int currentDownloadPos;
	/**
	 * Key of this store's list in the cached store map; the handler stores lists under the URL
	 * from its message, so the offline lookup only finds them when the two are equal.
	 */
	private String magazineUrl;
	private String storeKey;
	private String magazineTitle;

	/**
	 * Empty until initView replaces it with this screen's ads; each new adapter gets the current
	 * list.
	 */
	private List<AdDTO> _ads = new ArrayList<AdDTO>();
	private View shadow_dividerView;
	private LinearLayout ad_bottomLL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storemagazine);
		loaderbar=(ProgressBar)findViewById(R.id.loading_pb);
		loaderbar.setVisibility(View.VISIBLE);
		// A missing extra leaves both title and store key null.
		magazineTitle = (String) getIntent().getSerializableExtra("store_title");
		// gets storeKey from previous activity
		storeKey = (String) getIntent().getSerializableExtra("store_key");

		magazineUrl = CoreApiConstants.getMagazines(storeKey);
		
		
		// Views and content are set up only after the ads have loaded. Until then magazineGv and the
		// title stay null and the loader stays visible.
		AdManager.loadAdsLate(new AdLoadedListener() {
			
			@Override
			public void onLoadCompleted() {
				// initView must run first, because the offline path of loadContent calls
				// setListToAdapter at once, and that method needs magazineGv.
				initView();
				loadContent();
			}
		});
		
		TagManagerUtil.pushScreen(Core.getInstance().getCoreSetup().getAppContext(), "magazinesScreen", "Magazines");
	}

	/**
	 * Initializes views
	 * and sets the store title
	 */
	private void initView() {
		magazineGv = (GridView) findViewById(R.id.magazine_gv);
		magazineTitleTv = (TextView) findViewById(R.id.magazine_title_tv);
		magazineTitleTv.setText(magazineTitle);
		shadow_dividerView = findViewById(R.id.shadow_divider);
		if(CoreConstant.ShadowsDisabled)
			shadow_dividerView.setVisibility(View.GONE);
		
		ad_bottomLL = (LinearLayout) findViewById(R.id.magazinespage_ad_bottom);
		_ads  = AdManager.getAdsForScreen(AdDTO.AdScreen.AllMagazines);
		AdPosition bottomAd = AdManager.isAdOnPosition(_ads, -1);
		// The bottom container stays hidden unless the lookup for position -1 reports an ad.
		if(bottomAd.hasAd){
			 ad_bottomLL.setVisibility(View.VISIBLE);
			 ad_bottomLL.addView(AdManager.createNewView(LayoutInflater.from(Core.getInstance().getCoreSetup().getAppContext()), null, bottomAd.ad, this, true,true)); 
		}
	}

	/**
	 * loads magazines from service or
	 * from file by store filter
	 */
	private void loadContent() {
		// Online, the list arrives later through magazinHandler, which also hides the loader.
		if (InternetUtility.isInternetAvailable(StoreMagazineActivity.this)) {
			Magazine
					.startLoadingStoreMagazines(StoreMagazineActivity.this,
							magazinHandler, storeKey, true);
		} else {
			// gets the magazines from the file
			HashMap<String, List<MagazineDetailDto>> magazineStoreHash = FileUtility
					.getMagazineHashmap(StoreMagazineActivity.this);
			// Offline with a cache that lacks this store's URL, nothing is shown and no alert
			// appears; only a null cache shows the no-internet alert.
			if (magazineStoreHash != null) {
				if (magazineStoreHash.containsKey(magazineUrl)) {
					setListToAdapter(magazineStoreHash.get(magazineUrl));
				}
			} else {
				CommonUtility
						.showAlert(StoreMagazineActivity.this,
								getString(R.string.no_internet_title),
								getString(R.string.no_internet_message));
			}
			// Hidden on every offline outcome, including the alert case.
			loaderbar.setVisibility(View.GONE);

		}

	}

	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");

		registerReceiver(networkChangeReceiver, filter);
		loadActionbar = false;
		// Set again on every resume so download completions report to this activity once it is
		// back in front.
		Core.getInstance().getCoreSetup()
				.setOnMagazineContentDownloadListener(this);
		// Refreshes the rows on return; the adapter is null until the first list has been loaded.
		if (magazineAdapter != null)
			magazineAdapter.updateView();
		super.onResume();
	}

	/**
	 * Sets magazines list to magazine adapter
	 * for display
	 * 
	 * @param magazineDetailList
	 */
	private void setListToAdapter(final List<MagazineDetailDto> magazineDetailList) {
		// Each call builds a new adapter that replaces the old one, so the rows carry the latest
		// list and ads.
		magazineAdapter = new MagazineAdapter(StoreMagazineActivity.this,
				magazineDetailList, magazineTitle, this, false);
		magazineAdapter.setAds(_ads);
		Log.d("EELCO-TEST", "is magazinegv nul>? "+(magazineGv==null) );
		// magazineGv is already set, because both callers run after initView.
		magazineGv.setAdapter(magazineAdapter);
	}

	/**
	 * Finishes the activity
	 * 
	 * @param view
	 */
	public void onCloseButtonClicked(View view) {
		finish();
	}

	@Override
	public void finish() {
	    super.finish();
	    // currentCoverFlowPos is static and outlives this activity, so it is cleared on close.
	    MagazineAdapter.currentCoverFlowPos = -1;
	    CommonUtility.pushDownActivity(this);
	}
	
	@Override
	public void onListAbboClicked(int magpos, MagazineDetailDto magazine) {

		Log.d("EELCOCLICK2","storemagazineLCick "+magazine.PromoUrl);
		// The promo page needs the network; it opens in WebActivity as a news URL.
		if (InternetUtility.isInternetAvailable(this)) {
			Intent browserIntent = new Intent(this, WebActivity.class);
			browserIntent.putExtra("loadWebUrl", "news");
			browserIntent.putExtra("newsUrl", magazine.PromoUrl);
			startActivity(browserIntent);
		} else {
			CommonUtility.showToast(this, getString(R.string.no_internet_title));
		}
	}

	@Override
	public void onListDetailClicked(int magpos,
			List<MagazineDetailDto> magList) {
		
		// Tablets show the detail as a dialog over this screen; phones open MagazineDetailActivity
		// with the magazine as an extra.
		if (CommonUtility.isTablet(this)) {
			Core.getInstance().getCoreSetup()
					.setOnMagazineContentDownloadListener(this);
			MagazineDetailDialogFragment	detailFragment = new MagazineDetailDialogFragment(magList.get(magpos), this);
			
			   FragmentManager fragmentManager = getSupportFragmentManager();
			   FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			
			   // Any dialog already under the same tag is removed in the same transaction, so at
			   // most one detail dialog is shown; show then adds the new one and commits.
			   MagazineDetailDialogFragment previousDialog = (MagazineDetailDialogFragment) fragmentManager.findFragmentByTag("detail_dialog");
			   if (previousDialog != null) {
				   fragmentTransaction.remove(previousDialog);
			   }

			   detailFragment.show(fragmentTransaction, "detail_dialog");
		} else {
			Intent detailIntent = new Intent(this, MagazineDetailActivity.class);
			detailIntent.putExtra("magazine_content",magList.get(magpos));
			startActivity(detailIntent);
		}
		
	}

	@Override
	public void onListShareClicked(int magPos, List<MagazineDetailDto> magList) {
		if (InternetUtility.isInternetAvailable(StoreMagazineActivity.this)) {
			
			TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "sharemagazineButton", magList.get(magPos).title);
			InternetUtility.share(StoreMagazineActivity.this,
					magList.get(magPos).title,
					magList.get(magPos).description,
					magList.get(magPos).thumbnail,
					String.valueOf(magList.get(magPos).id));
		} else {
			CommonUtility.showToast(StoreMagazineActivity.this,
					getString(R.string.no_internet_message));
		}

	}

	@Override
	public void onListPreviewClicked(CoverFlow cf, ProgressBar pb, long id) {
		// The coverflow stays hidden while its pages load; OnCoverflowLoaded shows it again.
		cf.setVisibility(View.INVISIBLE);
		Magazine
				.startLoadingCoverflowPages(this, cf, pb, id, CoreConstant.getMagazineFolder());
	}

	@Override
	public void OnCoverflowLoaded(ArrayList<Bitmap> images, CoverFlow cf, ProgressBar pb) {

		// With null images the coverflow keeps its old adapter, but it is still shown and the
		// loader is hidden.
		if (images != null) {
			BaseAdapter coverImageAdapter = new ResourceImageAdapterBitMap(this,images);
			cf.setAdapter(coverImageAdapter);
		}
		cf.setVisibility(View.VISIBLE);
		pb.setVisibility(View.GONE);
	}

	/**
	 * Created with the looper of the thread that builds the activity, so handleMessage updates
	 * views on that thread.
	 */
	Handler magazinHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle magazinesBundle = msg.getData();
			String url = magazinesBundle.getString("magazineUrl");
			List<MagazineDetailDto> magazineDetailList = (List<MagazineDetailDto>) magazinesBundle.getSerializable("magazineList");
			magazinesBundle.getBoolean("magazineLastStore", false);
			// Read, update, write back: the whole cached map is loaded, this URL's entry is
			// replaced and the map is saved again. For example, a cache holding store A plus a
			// message for store B is saved with both stores.
			HashMap<String, List<MagazineDetailDto>> magazineStoreHash = FileUtility.getMagazineHashmap(StoreMagazineActivity.this);
			if(magazineStoreHash == null)
				magazineStoreHash = new HashMap<String, List<MagazineDetailDto>>();			
			
			if(url!=null && magazineDetailList != null){
			magazineStoreHash.put(url, magazineDetailList);
			FileUtility.addMagazine(StoreMagazineActivity.this, magazineStoreHash);
			}
			// A null list leaves the grid as it was, yet the loader is still hidden.
			if(magazineDetailList != null)
				setListToAdapter(magazineDetailList);
			loaderbar.setVisibility(View.GONE);
		
		}
	};

	@Override
	public void onListDownloadClicked(int magpos, MagazineDetailDto magazine,
			String action) {
		Log.d("EELCO","StoreMag DownloadCLick!!");
		// Recorded before the action is dispatched so onAlertClicked can store it.
		currentDownloadPos = magpos;
		// The action is matched case-insensitively against the localized button labels, and an
		// unmatched label does nothing. Buying checks the network here, while download and update
		// check it in onAlertClicked; update also deletes the old content first.
		if (action.equalsIgnoreCase(getString(R.string.buy))) {
			if (InternetUtility.isInternetAvailable(StoreMagazineActivity.this)) {
				Log.d("EELCO","BUY!!");
				TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "buyButton", magazine.title);
				launchPurchaseFlow(magazine, StoreMagazineActivity.this);
			} else {
				CommonUtility.showToast(StoreMagazineActivity.this,
						getString(R.string.no_internet_message));
			}
		} else if (action.equalsIgnoreCase(getString(R.string.download))) {
			TagManagerUtil.pushButton(Core.getInstance().getCoreSetup().getAppContext(), "downloadButton", magazine.title);
			onAlertClicked("start_download", magazine, false);
		} else if (action.equalsIgnoreCase(getString(R.string.read))) {
			CommonUtility.openMagazine(StoreMagazineActivity.this,
					magazine.id, CoreConstant.getMagazineFolder(), "0");
		} else if (action.equalsIgnoreCase(getString(R.string.update))) {
			onAlertClicked("start_download", magazine, true);
		}
	}

	@Override
	protected void onPause() {
		loadActionbar = true;
		unregisterReceiver(networkChangeReceiver);
		super.onPause();
	}

	private class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Only a lost connection acts, making the adapter clear its download state; a regained
			// connection does nothing.
			if (!InternetUtility.isInternetAvailable(StoreMagazineActivity.this)){

				CommonUtility.showLog("Store Activity BROADCAST");
				if (magazineAdapter != null)
					magazineAdapter.resetDownloads();

			}
		}
	}

	@Override
	public void onDestroy() {

		// onPause has already unregistered the receiver, so unregisterReceiver throws
		// IllegalArgumentException here, which is logged and ignored.
		try {
			unregisterReceiver(networkChangeReceiver);
		} catch (IllegalArgumentException e) {
			Log.e("SB3", e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public void onMagazineContentDownloaded(boolean result, MagazineDetailDto magazine) {

		if (!result) {
			CommonUtility.showToast(StoreMagazineActivity.this, getString(R.string.downloading_failed));
		}
		// On success or failure the row leaves the downloading state and its price is refreshed.
		magazine.isDownloading = false;
		magazineAdapter.updateView();
		magazineAdapter.updatePrice(magazine, true);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAlertClicked(String action, Object magazineObj, boolean isUpdate) {
		// Only start_download is handled; the else below belongs to the network check and shows
		// the no-internet toast.
		if (action.equals("start_download")) {
			
			if(InternetUtility.isInternetAvailable(this)){
			MagazineDetailDto currentMagazine = (MagazineDetailDto)magazineObj;
			Long magId = currentMagazine.id;

			HashMap<String ,Integer> currentDownloadList = FileUtility.getDownloadMagazineHashmap(StoreMagazineActivity.this);
			if(currentDownloadList == null)	
				currentDownloadList = new HashMap<String, Integer>();
			// The download list maps "magazine_" plus the id to a grid position, and an existing
			// entry is kept. For example, magazine 42 clicked at position 3 is saved as
			// magazine_42 to 3, and a later download of 42 from another position still leaves 3.
			if(!currentDownloadList.containsKey("magazine_" + magId.toString())){
			currentDownloadList.put("magazine_" + magId.toString(), currentDownloadPos);
			FileUtility.addDownloadMagazine(this,	currentDownloadList);
			}
			
			// The row is marked as downloading before the download starts so the grid shows it at
			// once.
			currentMagazine.isDownloading = true;
			magazineAdapter.updateView();
			magazineAdapter.updatePrice(currentMagazine, false);
			
			if (isUpdate) {
				// removes the old content before downloading the update
				FileUtility.deleteDirectory(new File(CoreConstant.getMagazineFolder(currentMagazine.id)));			
			}
			// The listener is set before the download starts so the completion callback reaches
			// this activity.
			Core.getInstance().getCoreSetup().setOnMagazineContentDownloadListener(StoreMagazineActivity.this);
			Magazine.startDownloadingMagazineContent(StoreMagazineActivity.this, currentMagazine, CoreConstant.getMagazineFolder());

		} else {
			CommonUtility.showToast(StoreMagazineActivity.this, getString(R.string.no_internet_title));
		}
		}
	}

	@Override
	public void onPurchaseFinished(Object magObj, SubscriptionDto subObj, int responseCode, String token) {
		String message = "";
		String title = "";
		// Codes 0 and 7 offer the download through an alert with this activity as listener, code 1
		// shows an error alert, and any other code shows nothing.
		switch (responseCode) {
		case 0:
			title = getString(R.string.purchase_success_title);
			message = getString(R.string.purchase_success_message);
			CommonUtility.showDownloadAlert(StoreMagazineActivity.this,	title, message, magObj, this);
			break;
		case 1:
			title = getString(R.string.purchase_error_title);
			message = getString(R.string.try_again_message);
			CommonUtility.showAlert(StoreMagazineActivity.this, title, message);
			break;
		case 7:
			title = getString(R.string.purchase_success_title);
			message = getString(R.string.already_owned);
			CommonUtility.showDownloadAlert(StoreMagazineActivity.this,	title, message, magObj, this);
			break;
		}

	}

	@Override
	public void onMagazineDetailDialogDismiss(boolean retVal) {
		// Only a true result reclaims the download listener and refreshes the rows.
		if(retVal){
			Core.getInstance().getCoreSetup().setOnMagazineContentDownloadListener(this);
			if (magazineAdapter != null)
				magazineAdapter.updateView();
		}
		
	}


}
