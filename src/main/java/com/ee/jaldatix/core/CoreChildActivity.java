/*
 * Main activity that runs the default CoreSetup once, registers for push messages and loads
 * navigation menus on first setup, then builds the overlay, left drawer and tab host, and prepares
 * in-app billing. The tab bar is driven by the setup's launcher fragment classes and its layout
 * update listener, which receives the tag of each tab change. The index of the last tab chosen is
 * kept in a static field and restored in onResume. A purchase or subscription flow stores its item
 * and listener in fields. The billing helper's result then arrives through onActivityResult and
 * purchaseFinishedListener, which maps it to one of the public result codes before calling that
 * stored listener.
 */
package com.ee.jaldatix.core;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.dto.magazine.MagazineFilter;
import com.ee.jaldatix.core.dto.payment.LoginDto;
import com.ee.jaldatix.core.dto.payment.Subscription;
import com.ee.jaldatix.core.dto.payment.SubscriptionDto;
import com.ee.jaldatix.core.dto.payment.utils.IabHelper;
import com.ee.jaldatix.core.dto.payment.utils.IabResult;
import com.ee.jaldatix.core.dto.payment.utils.Inventory;
import com.ee.jaldatix.core.dto.payment.utils.Purchase;
import com.ee.jaldatix.core.fragments.TabFragment;
import com.ee.jaldatix.core.interfaces.OnPurchaseFinishListener;
import com.ee.jaldatix.core.manager.navigation.NavController;
import com.ee.jaldatix.core.pushnotification.PushController;
import com.ee.jaldatix.core.task.AsyncBitmapCallback;
import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.CustomImageDownload;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.utility.PermissionsUtility;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;

import java.lang.reflect.Field;
import java.util.List;

public class CoreChildActivity extends CoreActivity implements AdapterView.OnItemClickListener {

    private FragmentTabHost tabHost;
    private Core mCore;
    /**
     * Static, so it outlives a recreated activity in the same process. onTabChanged and
     * setLastSelectedTab write it, and onResume switches back to it.
     */
    public static int lastSelectedTab = 0;
    private CoreSetup mCoreSetup;
    /**
     * Set only when onCreate had to run onSetup. Because onSetup returns false this becomes true,
     * and that enables push registration and the first updateNav.
     */
    private boolean isFirstSetup;
    /**
     * Result codes handed to OnPurchaseFinishListener by purchaseFinishedListener.
     */
    public static final int MAGAZINE_PURCHASED = 0;
    public static final int ERROR_CANCELLED = 1;
    public static final int ERROR_ALREADY_OWNED = 7;
    /**
     * Request code given to the billing helper, and matched by it when onActivityResult forwards
     * results.
     */
    private final int RC_REQUEST = 10001;

    private IabHelper inAppBillingHelper;

    private OnPurchaseFinishListener purchaseListener;

    /**
     * Item of the purchase in progress. launchSubscriptionFlow clears this field, but
     * launchPurchaseFlow does not clear magazineSubscription, so that field keeps any subscription
     * stored earlier.
     */
    private MagazineDetailDto purchaseMagazineDTO;
    private SubscriptionDto magazineSubscription;

    /**
     * When false, both options menu callbacks return false and no action bar menu is shown.
     */
    public static boolean loadActionbar = true;

    /**
     * Applies the default layout with portrait orientation, clears the nav menus listener and
     * marks the setup complete, all only once. It returns false here. An override returning true
     * leaves isFirstSetup false, which skips push registration and updateNav.
     */
    public boolean onSetup(CoreSetup setup) {

        if (!setup.isSetupCompleted()) {
            setup.setLayout(CoreSetup.LAYOUT_INDEX, R.layout.default_screen, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setup.setOnLoadNavMenusListner(null);
            setup.setSetupCompleted(true);
        }
        return false;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates the shared Core if none exists yet.
        mCore = Core.getInstance();
        mCoreSetup = mCore.getCoreSetup();

        // Once the setup is complete, later activities skip this block, so isFirstSetup keeps its
        // default of false.
        if (!mCoreSetup.isSetupCompleted()) {
            isFirstSetup = !onSetup(mCoreSetup);
        }
        Log.d("INFO", CoreConstant.getMagazineFolder() + " isFirstSetup ? " + isFirstSetup
                + " isNotification ? " + Core.getInstance().getCoreSetup().isNotification());

        // The length check comes first, so an empty array never gets indexed.
        if (CoreConstant.categories.length == 0 || CoreConstant.categories[0].isEmpty())
            MagazineFilter.startLoadingCategories();

        if (isFirstSetup) {

            if (Core.getInstance().getCoreSetup().isNotification()) {
                String appID = Core.getInstance().getCoreSetup().getPushNotificationAppID();

                String SenderID = Core.getInstance().getCoreSetup().getPushNotificationProjectID();
                PushController pushController = new PushController(this);
                pushController.setSenderID(SenderID);
                // appID must be a decimal integer, or Integer.parseInt throws
                // NumberFormatException here.
                pushController.setServerURL(CoreApiConstants.getDeviceRegistrationUrl(this, Integer.parseInt(appID),
                        CommonUtility.getDeviceInfo()));
                pushController.setAppID(appID);
                pushController.registerWithServer();

            }

            if (CoreConstant.ShowLeftMenu)
                updateNav();
        }
        // The layout must be set before initView looks up its views, and billing starts last.
        setContentView(R.layout.activity_core);
        initView();
        initInAppBilling();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PermissionsUtility.PERMISSION_REQUEST_CODE: {
                Toast.makeText(this, "permissions! " + grantResults.length, Toast.LENGTH_LONG).show();
                for (int result : grantResults
                        ) {
                }

                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set before either branch, so it is true even when only a child fragment gets
        // popped.
        CoreConstant.backFinishApp = true;
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> frags = fm.getFragments();

        // getFragments may return null. Only the top-level fragments are checked, and the first
        // visible one with a non-empty child back stack pops one entry and consumes the press.
        if (frags != null && frags.size() > 0) {
            for (Fragment frag : frags) {
                if (frag != null && frag.isVisible()) {
                    FragmentManager childFm = frag.getChildFragmentManager();

                    if (childFm.getBackStackEntryCount() > 0) {
                        childFm.popBackStack();
                        return;
                    }
                }
            }
        }
        super.onBackPressed();
    }

    private void initView() {

        FrameLayout navigationContent = (FrameLayout) findViewById(R.id.core_container_fl);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

        LinearLayout leftMenuLl = (LinearLayout) findViewById(R.id.left_drawer);

        final ImageView overlayIv = (ImageView)findViewById(R.id.overlay_iv);
        final LinearLayout overlayIvBg = (LinearLayout)findViewById(R.id.overlay_iv_bg);

        // The overlay is shown only when getIsFirstTime returns false, the device is a tablet or
        // small-device overlays are allowed, and the overlay is enabled. Each time it is shown,
        // setIsFirstTime is called below.
        boolean isFirstTime = SharedPreferenceManager.getIsFirstTime(this);

        boolean isTablet = CommonUtility.isTablet(this);
        if((isTablet || CoreConstant.showOverlayForSmallDevice) && CoreConstant.isOverlayScreenEnabled && !isFirstTime){
            overlayIv.setVisibility(View.VISIBLE);
            overlayIvBg.setVisibility(View.VISIBLE);
            boolean hasInternet = InternetUtility.isInternetAvailable(Core.getInstance().getCoreSetup()
            .getAppContext());
            // A download happens only with a connection and no local-overlay flag. Otherwise the
            // bundled drawable is used as the background.
            if(hasInternet && !CoreConstant.Overlay_ShowLocally){

                String overlayurl = CoreConstant.OverlayUrl;
                // Phones use the phone URL when one is set. Example: not a tablet and
                // OverlayUrlPhone is empty, so OverlayUrl is used.
                if(!isTablet && !CoreConstant.OverlayUrlPhone.isEmpty())
                    overlayurl = CoreConstant.OverlayUrlPhone;

                CustomImageDownload cid = new CustomImageDownload();

                cid.Download(overlayurl,hasInternet,new AsyncBitmapCallback() {
                    @Override
                    public void onComplete(Bitmap bm) {
                        // A failed download leaves the overlay and its backdrop visible with no
                        // image, until they are tapped.
                        if(bm != null)
                        overlayIv.setImageBitmap(bm);
                    }
                });
            }else{
                overlayIv.setBackgroundResource(R.drawable.overlay_bg);
            }

            SharedPreferenceManager.setIsFirstTime(Core.getInstance().getCoreSetup().getAppContext());
        }

        // Tapping hides both the image and its backdrop. The listener is attached even when the
        // overlay was never shown.
        overlayIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayIv.setVisibility(View.GONE);
                overlayIvBg.setVisibility(View.GONE);
            }
        });

        if (CoreConstant.ShowLeftMenu) {
            leftMenuLl.setVisibility(View.VISIBLE);
        } else {
            leftMenuLl.setVisibility(View.GONE);
        }

        tabHost.setup(this, getSupportFragmentManager(), getTabContentLayout());

        String[] tabTitles;
        String[] tabValues;
        // Tab i uses tabValues[i] as its tag and tabTitles[i] as its label. Each array therefore
        // needs at least as many entries as there are launcher classes, or addTab indexing throws
        // ArrayIndexOutOfBoundsException.
        if (CommonUtility.isTablet(this)) {
            tabTitles = this.getResources().getStringArray(R.array.bottom_tab_titles);
            tabValues = this.getResources().getStringArray(R.array.tab_title_tags);
        } else {
            tabTitles = this.getResources().getStringArray(R.array.bottom_tab_titles_phone);
            tabValues = this.getResources().getStringArray(R.array.tab_title_tags_phone);
        }
        /**
         * Adding Tab items.
         */
        if (mCoreSetup.getTabLauncherFragmentClass() != null && mCoreSetup.getTabLauncherFragmentClass().length > 0) {
            Class<?> argumentClass;
            int tabamount = mCoreSetup.getTabLauncherFragmentClass().length;

            for (int i = 0; i < tabamount; i++) {
                // A null entry gets the default TabFragment, so every slot still produces a tab.
                if (mCoreSetup.getTabLauncherFragmentClass()[i] != null) {
                    argumentClass = mCoreSetup.getTabLauncherFragmentClass()[i];
                } else {
                    argumentClass = TabFragment.class;
                }
                tabHost.addTab(tabHost.newTabSpec(tabValues[i])
                        .setIndicator(tabTitles[i], null), argumentClass, null);
            }
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // The layout update listener must be set in CoreSetup, because it is called
                // without a null check on every tab change.
                mCoreSetup.getLayoutUpdateListner().onLayoutUpdateListner(CoreChildActivity.this,
                        getTabContentLayout(), tabId);
                lastSelectedTab = tabHost.getCurrentTab();

            }
        });
        // Tab mode shows the tab host and hides the plain container. Otherwise the reverse holds,
        // and setFragmentLayout fills that container.
        if (mCoreSetup.isNavigationOptionsTabEnabled()) {
            tabHost.setVisibility(View.VISIBLE);
            navigationContent.setVisibility(View.GONE);
        } else {
            navigationContent.setVisibility(View.VISIBLE);
            tabHost.setVisibility(View.GONE);
        }
    }

    /**
     * This method selects the tab at the given position of the TabHost
     *
     * @param pos : index of the tab to select.
     */
    public void switchTab(int pos) {
        tabHost.setCurrentTab(pos);
    }

    /**
     * This method returns the index of currently selected tab.
     *
     * @return index of the current tab
     */
    public int getCurrentTab() {
        return tabHost.getCurrentTab();
    }

    /**
     * This method registers device to server and logs the user in if credentials are stored.
     */
    public void registerDeviceToStore(String registerUrl) {
        // The registration response is ignored. Once it completes, a locally logged-in user is
        // logged in again with the first two stored credential entries, and that login result is
        // discarded.
        CommonAsyncTask asynsTask = new CommonAsyncTask(registerUrl, new CommonAsyncTask.OnAsyncTaskComplete() {
            @Override
            public void onTaskComplete(String result) {
                boolean loggedInLocally = SharedPreferenceManager.loggedIn(CoreChildActivity.this);
                if (loggedInLocally) {
                    String[] credentials = SharedPreferenceManager.getCredentails(Core.getInstance()
                            .getCoreSetup().getAppContext());
                    CommonUtility.showLog(credentials[0] + "... ");

                    String loginUrl = CoreApiConstants.getLoginURL(Core.getInstance().getCoreSetup
                            ().getVariableStoreMainKey(), CoreApiConstants.getDeviceId(
                            CoreChildActivity.this), credentials[0], credentials[1]);

                    Subscription.login(loginUrl, new Subscription.OnLoggedInListener() {
                        @Override
                        public void onLoggedIn(LoginDto result) {
                        }
                    });
                }
            }
        });
        asynsTask.execute();
    }

    /**
     * This method will be used to replace using base class how many time you want in the stack.
     *
     * @param fragment : Fragment class - Fragment to be launched
     */
    public void setFragmentLayout(Fragment fragment) {

        // Each call adds a back stack entry, so popFragment or the back key returns to the
        // previous fragment. commit runs the change asynchronously.
        FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
        fragTrans.replace(R.id.core_container_fl, fragment);
        fragTrans.addToBackStack(null);
        fragTrans.commit();

    }

    public void popFragment() {

        // Asynchronous, and does nothing when the back stack is empty.
        getSupportFragmentManager().popBackStack();

    }

    public int getContentLayout() {
        return R.id.core_container_fl;
    }

    public int getTabContentLayout() {
        return android.R.id.tabcontent;
    }

    public void updateNav() {
        CoreSetup coreSetup = mCore.getCoreSetup();
        // Menus load only when both the setup's listener and the navigation options exist.
        if (coreSetup != null && coreSetup.getOnLoadNavMenusListner() != null) {
            if (mCore != null && mCore.getNavController().getNavigationOptions() != null)
                coreSetup.getOnLoadNavMenusListner().loadMenuItems(this, mCore.getNavController().getNavigationOptions());
        }
    }

    private void requestFeature() {
        /*
           * Uses reflection to set the delegate's mHasActionBar flag.
           * */
        Field actionbar = null;
        try {
            actionbar = ActionBarActivity.class.getDeclaredField("mImpl");
            actionbar.setAccessible(true);
            Object impl = actionbar.get(this);
            Class baseImplClass = Class.forName("android.support.v7.app.ActionBarActivityDelegate");
            Field mHasActionBar = baseImplClass.getDeclaredField("mHasActionBar");
            mHasActionBar.setAccessible(true);
            mHasActionBar.setBoolean(impl, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If a tab is current at resume and matches lastSelectedTab, with no page or only a
        // TabFragment shown, the listener is called directly. Otherwise switchTab fires
        // onTabChanged. Example: the host restarts at tab 0 with lastSelectedTab 2, so
        // switchTab(2) runs and lastSelectedTab stays 2.
        Fragment tabPage = getSupportFragmentManager().findFragmentById(getTabContentLayout());
        if (mCoreSetup.isNavigationOptionsTabEnabled() && getCurrentTab() == lastSelectedTab
                && (tabPage == null || tabPage instanceof TabFragment)) {
            // A tab's screen opens on a tab change; the tab that is current from the start has none.
            mCoreSetup.getLayoutUpdateListner().onLayoutUpdateListner(this, getTabContentLayout(), tabHost.getCurrentTabTag());
        } else {
            switchTab(lastSelectedTab);
        }
        if (mCore != null) {
            NavController nav = mCore.getNavController();
            if (nav != null) {
                // The drawer is rebuilt on every resume. The activity is passed twice, and it also
                // implements onItemClick, which closes the drawer.
                nav.createNavigationDrawer(this, this);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (loadActionbar) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main, menu);
            return super.onCreateOptionsMenu(menu);
        } else {
            return false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (loadActionbar) {
            NavController nav = mCore.getNavController();
            nav.onPrepareOptionsMenu(menu);
            return super.onPrepareOptionsMenu(menu);
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        NavController nav = mCore.getNavController();

        // A null result means NavController did not handle the item, so the default handling runs.
        Boolean result = nav.onOptionsItemSelected(item);
        return (result != null) ? result : super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        NavController nav = mCore.getNavController();

        // NavController is notified after the activity's own post-create and configuration
        // handling.
        super.onPostCreate(savedInstanceState);
        nav.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        NavController nav = mCore.getNavController();

        super.onConfigurationChanged(newConfig);
        nav.onConfigurationChanged(newConfig);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NavController nav = mCore.getNavController();
        // Any item position closes the drawer. The drawer's content is not changed here.
        nav.hideDrawer();
    }

    public void initInAppBilling() {
        String PUBLIC_IN_APP_KEY = Core.getInstance().getCoreSetup().getInAppPurchaseKey();

        // With no key, no helper is created. The purchase and subscription flows and
        // onActivityResult then dereference a null helper.
        if(PUBLIC_IN_APP_KEY != null && !PUBLIC_IN_APP_KEY.isEmpty()) {
            inAppBillingHelper = new IabHelper(this, PUBLIC_IN_APP_KEY);
            // A failed setup is only logged, and the helper is kept either way.
            inAppBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        CommonUtility.showLog("In app setup successful...");
                    } else {
                        CommonUtility.showLog("Error while in app setup...");
                    }
                }
            });
        }

    }

    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }

    /**
     * Only logs whether an inventory query succeeded, and stores nothing from the inventory.
     */
    IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            CommonUtility.showLog("Query inventory finished.");

            if (result.isFailure()) {
                CommonUtility.showLog("Failed to query inventory: " + result);
                return;
            }

            CommonUtility.showLog("Query inventory was successful.");
        }
    };

    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener =   new IabHelper.
            OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {

            // Mapping: success with BILLING_RESPONSE_RESULT_OK gives MAGAZINE_PURCHASED plus the
            // order id as receipt. Any other success gives ERROR_CANCELLED. A failure with
            // ITEM_ALREADY_OWNED gives ERROR_ALREADY_OWNED, and other failures give
            // ERROR_CANCELLED. The code stays -1 only if the result is neither success nor
            // failure.
            int code = -1;
            String receipt = null;

            if (result.isSuccess()) {
                if(result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_OK){
                    code = MAGAZINE_PURCHASED;
                    receipt = info.getOrderId();
                } else {
                    code = ERROR_CANCELLED;
                }
            } else if (result.isFailure()) {
                if(result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED){
                    code = ERROR_ALREADY_OWNED;
                } else {
                    code = ERROR_CANCELLED;
                }
            }

            // Both item fields are passed. After a subscription flow the magazine is null.
            purchaseListener.onPurchaseFinished(purchaseMagazineDTO, magazineSubscription, code, receipt);

        }

    };

    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            CommonUtility.showLog("Consumption finished. Purchase: " + purchase + ", result: " + result);

            // onDestroy nulls the helper, so a consume result that arrives after destruction is
            // ignored.
            if (inAppBillingHelper == null){
                return;
            } else {

                if (result.isSuccess()) {
                    CommonUtility.showLog("Consumption successful. Provisioning.");
                }
                else {
                    CommonUtility.showLog("Error while consuming: " + result);
                }
                CommonUtility.showLog("End consumption flow.");
            }
        }
    };

    public void launchPurchaseFlow(MagazineDetailDto magazine, OnPurchaseFinishListener listener){

        purchaseListener = listener;
        purchaseMagazineDTO = magazine;

        String payload = "";
        // Magazine purchases are never marked consumable, and the SKU is the lower-cased store
        // identifier with an empty payload.
        inAppBillingHelper.isConsumable = false;
        inAppBillingHelper.launchPurchaseFlow(this, magazine.storeKitIdentifier.toLowerCase(), RC_REQUEST,
                purchaseFinishedListener, payload);

    }
    public void launchSubscriptionFlow(SubscriptionDto subscription, OnPurchaseFinishListener listener){
        // Defaults to a non-consumable subscription.
        launchSubscriptionFlow(subscription, listener, false);
    }

    public void launchSubscriptionFlow(SubscriptionDto subscription, OnPurchaseFinishListener listener, boolean isConsumable){
        purchaseMagazineDTO = null;
        magazineSubscription = subscription;
        purchaseListener = listener;

        String payload = "";
        inAppBillingHelper.isConsumable = isConsumable;
        // Buys the lower-cased inAppKey as a subscription-type item, with the caller's consumable
        // choice applied to the helper first.
        inAppBillingHelper.launchPurchaseFlow(this, subscription.inAppKey.toLowerCase(), IabHelper.ITEM_TYPE_SUBS,
                RC_REQUEST, purchaseFinishedListener, payload);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The helper returns true when the request code and result belong to its purchase flow.
        // Anything else goes to the default handling.
        if (!inAppBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            CommonUtility.showLog("onActivityResult handled by IABUtil");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(inAppBillingHelper != null) {
            // Disposing and nulling the helper makes late callbacks, such as
            // consumeFinishedListener, return early.
            inAppBillingHelper.dispose();
            inAppBillingHelper = null;
        }
    }

    public void onClickActionBarItem(View view){

        CoreSetup setup = Core.getInstance().getCoreSetup();
        // The clicked view's tag, as a string, selects the screen for the main container. A view
        // without a tag throws NullPointerException here.
        setup.getLayoutUpdateListner().onLayoutUpdateListner(this,
                R.id.core_container_fl, view.getTag().toString());

    }

    public void setLastSelectedTab(int lastTabPos) {
        // Only the static index changes. The shown tab moves at the next onResume or tab change.
        lastSelectedTab = lastTabPos;
    }

}
