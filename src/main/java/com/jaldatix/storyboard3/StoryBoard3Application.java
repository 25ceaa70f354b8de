/*
 * Sets up process-wide state when the application starts, before any activity runs: a default
 * cookie store for HTTP connections, the shared CoreSetup and static CoreConstant values copied
 * from resources, and the Universal Image Loader singleton. getTracker reads the analytics ID that
 * onCreate stores in CoreSetup, so it gets the configured ID only once onCreate has run.
 */
package com.jaldatix.storyboard3;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", mailTo = "crash-reports@mail.example")
public class StoryBoard3Application extends Application {

	/**
	 * Each call asks the GoogleAnalytics singleton for a new Tracker bound to the configured ID.
	 * The dry-run and logger settings apply to the whole analytics instance, not just to the
	 * returned tracker.
	 */
	public synchronized Tracker getTracker() {
		/**
		 * analytics scoped across all trackers.
		 */
		final GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		// With dry run off, hits recorded on a tracker are sent to the analytics service, not only
		// logged locally.
		analytics.setDryRun(false);

		analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		
		final Tracker tracker = analytics.newTracker(Core.getInstance().getCoreSetup().getGoogleAnalyticID());
		
		/**
		 * Enable Remarketing, Demographics & Interests reports
		 */
		tracker.enableAdvertisingIdCollection(true);

		return tracker;
	}

	@Override
	public void onCreate() {

		// Runs before super.onCreate and only when no default exists, so an existing handler is
		// kept. HttpURLConnection consults this default, so cookies from one response are sent
		// with later requests in the same process.
		if(CookieHandler.getDefault() == null)
	    {
	       CookieManager manager = new CookieManager();
	       CookieHandler.setDefault(manager);
	    }
		super.onCreate();

		// the publisher's configuration (res/values/setup.xml), before any activity reads it
		CoreSetup setup = Core.getInstance().getCoreSetup();
		setup.setAppContext(getApplicationContext());
		setup.setCurrentAppName(getString(R.string.setup_app_name));
		setup.setVariableStoreMainKey(getString(R.string.setup_store_main_key));
		setup.setGoogleAnalyticID(getString(R.string.setup_google_analytics_id));
		setup.setGoogleAnalyticsEnable(getResources().getBoolean(R.bool.setup_google_analytics_enable));
		setup.setPushNotificationAppID(getString(R.string.setup_push_app_id));
		setup.setPushNotificationProjectID(getString(R.string.setup_push_project_id));
		setup.setInAppPurchaseKey(getString(R.string.setup_in_app_key));
		// These are static fields on CoreConstant rather than CoreSetup values, so they are global
		// to the process. Code that reads them before this point still sees their previous values.
		CoreConstant.ArticlesAPI_RegisterURL = getString(R.string.setup_register_url);
		CoreConstant.ArticlesAPI_ForgotPassURL = getString(R.string.setup_forgot_password_url);
		CoreConstant.ArticlesAPI_ResetPassURL = getString(R.string.setup_reset_password_url);
		setup.setNotification(getResources().getBoolean(R.bool.setup_notification));
		setup.setActionBarVisible(getResources().getBoolean(R.bool.setup_action_bar_visible));
		CoreConstant.LoginScreen_Showsection_accountcreate = getResources().getBoolean(R.bool.setup_login_show_account_create);
		CoreConstant.LoginScreen_Showsection_membercode = getResources().getBoolean(R.bool.setup_login_show_member_code);
		CoreConstant.lastEditionStoreName = getString(R.string.setup_last_edition_store);
		CoreConstant.lastEditionStoreName2 = getString(R.string.setup_last_edition_store2);
		CoreConstant.OverlayUrl = getString(R.string.setup_overlay_url);
		CoreConstant.ShowTopMenu = getResources().getBoolean(R.bool.setup_show_top_menu);
		CoreConstant.menuItems = getResources().getStringArray(R.array.setup_top_menu_items);
		CoreConstant.SingleStore = getResources().getBoolean(R.bool.setup_single_store);
		CoreConstant.ShowCategoryMenu = getResources().getBoolean(R.bool.setup_show_category_menu);
		if (getResources().getBoolean(R.bool.setup_navigation_tabs)) {
			// one tab for each title of the tab arrays, none with a fragment class of its own:
			// the layout listener opens the tab's screen
			setup.setNavigationOptionsTab(true);
			// A new Class array is filled with nulls by Java, so what this call passes on is its
			// length: with four titles in the chosen array, the tab launcher gets four null
			// entries. Tablets use tab_title_tags and other devices use tab_title_tags_phone, as
			// decided by CommonUtility.isTablet.
			setup.setTabLauncherFragmentClass(new Class<?>[getResources().getStringArray(
					CommonUtility.isTablet(this) ? R.array.tab_title_tags : R.array.tab_title_tags_phone).length]);
		}
		
		// These defaults apply to every display call that passes no options of its own. Images
		// wait 500 ms before loading, are cached on disk only, and are decoded with a power-of-two
		// subsample factor in ARGB_8888. Both the empty-URI case and the failure case show
		// no_image_default. The Handler is created here on the main thread, so display callbacks
		// run on the main looper.
		DisplayImageOptions displayimageoptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_image_default)
				.showImageOnFail(R.drawable.no_image_default)
				.delayBeforeLoading(500)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();
		
		// 2 * 1024 * 1024 = 2,097,152 bytes, the capacity given to the LRU memory cache below.
		int memoryCacheSize=2*1024*1024;
		// Memory and disk copies are limited to 480x800 pixels, and only one size per image is
		// kept in memory. Disk file names are MD5 hashes of the URI, and the cache in the app
		// cache directory gets 50 * 1024 * 1024 = 52,428,800 bytes. LIFO order makes the most
		// recently queued request load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCacheExtraOptions(480, 800) // width, height
				.diskCacheExtraOptions(480, 800, null)
				.threadPriority(Thread.NORM_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new LruMemoryCache(memoryCacheSize))
				.memoryCacheSize(memoryCacheSize)
				.memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiscCache(getApplicationContext().getCacheDir()))
				.diskCacheSize(50 * 1024 * 1024)									
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(displayimageoptions).build();
		
		
		// Turns off the image loader's internal logging.
		L.writeLogs(false);

		// This must run before any ImageLoader display or load call, because the singleton refuses
		// to work until it is initialized. Doing it in Application.onCreate puts it ahead of every
		// activity.
		ImageLoader.getInstance().init(config);
	}
}
