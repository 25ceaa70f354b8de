package com.ee.jaldatix.core;

import android.content.Context;
import android.util.SparseArray;

import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.article.Article;
import com.ee.jaldatix.core.dto.magazine.Magazine;
import com.ee.jaldatix.core.dto.store.Store;
import com.ee.jaldatix.core.interfaces.LayoutUpdateListner;
import com.ee.jaldatix.core.interfaces.OnArticleUpdateListener;
import com.ee.jaldatix.core.interfaces.OnMagazineContentDownloadListener;
import com.ee.jaldatix.core.interfaces.OnSearchQueryListner;
import com.ee.jaldatix.core.manager.navigation.OnLoadNavMenusListner;

/**
 * The class contain library configuration and customisable properties.
 */
public class CoreSetup {

    /**
     * Layout ids used as keys for setLayout, getLayoutResource and getLayoutOrientation. An id
     * must be registered through setLayout before either getter is called with it.
     */
    public static final int LAYOUT_INDEX = 1;
    public static final int LAYOUT_ALLMAGAZINES = 2;
    public static final int LAYOUT_MYMAGAZINES = 3;
    public static final int LAYOUT_WEBNEWS = 4;
    public static final int LAYOUT_HELP = 5;
    public static final int LAYOUT_MEMBERCODE = 6;
    public static String TAG = "JALDATIX";
    /**
     * Maps each layout id to its resource id and orientation. One entry per id.
     */
    private SparseArray<LayoutResourceOrientationCollection> mLayoutResources;
    private boolean isSetupCompleted = false;
    private String currentAppName = "";
    private LayoutUpdateListner mLayoutUpdateListner;
    private boolean mActionBarVisible;
    private Store.OnStoreLoadedListener storeLoadedListener;
    private boolean isValuesSetForDrawer;
    private String variableStoreMainKey;
    private String inAppPublicKey;
    private Article.OnArticleLoadedListener articleLoadingListener;
    private OnLoadNavMenusListner onLoadNavMenusListner;
    private Magazine.OnCoverflowLoadedListener coverPageLoadingListener;
    private OnMagazineContentDownloadListener downloadContentListener;
    /**
     * Stays -1 until setSegmentId is called.
     */
    private int segmentId = -1;
    private boolean isOptionsEnabled;
    private boolean isTabsEnabled;
    private String stotryboardType = "";
    /**
     * Starts as "0" rather than null, unlike the project id and api key, which stay null until
     * set.
     */
    private String pushNotificationAppID = "0";
    private String pushNotificationProjectID;
    private String pushNotificationApiKey;
    private boolean isNotification;
    private Context appContext;
    private String googleAnalyticID;
    private boolean googleAnalyticsEnable;
    private OnSearchQueryListner searchQueryListner;
    private boolean isSegmentedMenuVisible;
    /**
     * Two slots: index 0 holds the sort name and index 1 the sort value. getArticleSortParam reads
     * and fills them by position.
     */
    private String[] articleSort;
    private OnArticleUpdateListener mArticleUpdateListner;
    private boolean isPinpointHidden;
    private boolean SubscribeShowAccount = true;
    private boolean SubscribeShowMemberCode = false;
    private Class<?>[] tabLauncherFragmentClasses;
    private boolean isLocalised;

    public CoreSetup() {
        mLayoutResources = new SparseArray<CoreSetup.LayoutResourceOrientationCollection>();
        // Both slots start null, so the first getArticleSortParam call fills in the default sort.
        articleSort = new String[2];
        // Pin points start hidden until hidePinPoints(false) is called.
        isPinpointHidden = true;
    }

    /**
     * This methods overrides layout with custom one.
     * 
     * @param layoutId
     * 
     * @param resId
     * 
     * @param orientation
     */
    public void setLayout(int layoutId, int resId, int orientation) {
        // Calling again with the same layoutId replaces the earlier entry, so the last call wins.
        mLayoutResources.put(layoutId, new LayoutResourceOrientationCollection(resId,
                orientation));
    }

    /**
     * This method is used internally by {@link Core} to get resource id of particular
     * layoutId{@link CoreSetup#setLayout(int, int, int)}
     * 
     * @param layoutId
     * 
     * @return resourceId {@link CoreSetup#setLayout(int, int, int)}
     */
    public int getLayoutResource(int layoutId) {
        // For an id that was never passed to setLayout, the SparseArray returns null and this line
        // throws NullPointerException.
        return mLayoutResources.get(layoutId).mResource;
    }

    /**
     * This method is used internally by {@link Core} to get orientation of particular
     * layoutId{@link CoreSetup#setLayout(int, int, int)}
     * 
     * @param layoutId
     * 
     * @return orientation {@link CoreSetup#setLayout(int, int, int)}
     */
    public int getLayoutOrientation(int layoutId) {
        // Same precondition as getLayoutResource: the id must have been registered through
        // setLayout.
        return mLayoutResources.get(layoutId).mOrientation;
    }

    /**
     * This method sets the app name.
     * 
     * @param currentApp
     *            App Name
     */
    public void setCurrentAppName(String currentApp) {
        this.currentAppName = currentApp;
    }

    /**
     * 
     * This method return the app name set through
     * {@link #setCurrentAppName(String)}
     * 
     * @return App Name
     */
    public String getCurrentAppName() {
        return currentAppName;
    }

    /**
     * Only a stored flag; nothing in this class sets it on its own.
     */
    public boolean isSetupCompleted() {
        return isSetupCompleted;
    }

    public void setSetupCompleted(boolean isSetupCompleted) {
        this.isSetupCompleted = isSetupCompleted;
    }

    /**
     * This class internally used to keep layout resource id with there
     * orientation state
     */
    private class LayoutResourceOrientationCollection {

        /**
         * Read directly by getLayoutResource and getLayoutOrientation, with no getters in between.
         */
        public int mResource;
        public int mOrientation;

        public LayoutResourceOrientationCollection(int mResource, int mOrientation) {
            super();
            this.mResource = mResource;
            this.mOrientation = mOrientation;
        }
    }

    public LayoutUpdateListner getLayoutUpdateListner() {
        return mLayoutUpdateListner;
    }

    public void setLayoutUpdateListner(LayoutUpdateListner mLayoutUpdateListner) {
        this.mLayoutUpdateListner = mLayoutUpdateListner;
    }

    public void setActionBarVisible(boolean visible) {
        mActionBarVisible = visible;
    }

    public boolean isActionBarVisible() {
        return mActionBarVisible;
    }

    public void setStoreLoadedListener(Store.OnStoreLoadedListener storeLoadedListener) {
        this.storeLoadedListener = storeLoadedListener;

    }

    public Store.OnStoreLoadedListener getStoreLoadedListener() {
        return storeLoadedListener;
    }

    public void setValuesForDrawer(boolean valuesSet) {
        isValuesSetForDrawer = valuesSet;
    }

    public boolean isValuesSetForDrawer() {
        return isValuesSetForDrawer;
    }

    public void setVariableStoreMainKey(String key) {
        variableStoreMainKey = key;
    }

    public String getVariableStoreMainKey() {
        return variableStoreMainKey;
    }

    public void setInAppPurchaseKey(String key) {
        inAppPublicKey = key;
    }

    public String getInAppPurchaseKey() {

        return inAppPublicKey;
    }

    public void setArticleLoadingListener(Article.OnArticleLoadedListener articleLoadingListener) {
        this.articleLoadingListener = articleLoadingListener;
    }

    public Article.OnArticleLoadedListener getArticleLoadingListener() {
        return articleLoadingListener;
    }

    public OnLoadNavMenusListner getOnLoadNavMenusListner() {
        return onLoadNavMenusListner;
    }

    public void setOnLoadNavMenusListner(OnLoadNavMenusListner onLoadNavMenusListner) {
        this.onLoadNavMenusListner = onLoadNavMenusListner;
    }

    public Magazine.OnCoverflowLoadedListener getCoverPageLoadingListener() {
        return coverPageLoadingListener;
    }

    public void setCoverPageLoadingListener(
            Magazine.OnCoverflowLoadedListener coverPageLoadingListener) {
        this.coverPageLoadingListener = coverPageLoadingListener;
    }

    public void setOnMagazineContentDownloadListener(OnMagazineContentDownloadListener listener) {
        this.downloadContentListener = listener;
    }

    public OnMagazineContentDownloadListener getOnMagazineContentDownloadListener() {
        return downloadContentListener;
    }

    public int getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(int segmentId) {
        this.segmentId = segmentId;
    }

    /**
     * This methods is deprecated.
     * 
     */
    @Deprecated
    public void setNavigationOptionsMenu(boolean isvisible) {
        isOptionsEnabled = isvisible;
    }

    /**
     * This methods is deprecated.
     * 
     */
    @Deprecated
    public boolean isNavigationOptionsMenuEnabled() {
        return isOptionsEnabled;
    }

    /**
     * This method allow to set tabs menu in app.
     * 
     * @param isvisible
     *            true or false
     */
    public void setNavigationOptionsTab(boolean isvisible) {
        isTabsEnabled = isvisible;
    }

    /**
     * This method give status of tabs menu.
     * 
     */
    public boolean isNavigationOptionsTabEnabled() {
        return isTabsEnabled;
    }

    /**
     * This method returns the article sort parameters, defaulting to the
     * first sort option when none is set.
     * 
     */
    public String[] getArticleSortParam() {
        // Only slot 0 is checked. If slot 0 is set and slot 1 is null, slot 1 stays null. The
        // defaults are written into the stored array itself, so later calls return the same filled
        // array.
        if (articleSort[0] == null) {
            articleSort[0] = CoreConstant.ArticlesAPI_Sort_Name[0];
            articleSort[1] = CoreConstant.ArticlesAPI_Sort_Value[0];
        }
        return articleSort;
    }

    /**
     * This method allows to set custom article sort parameters.
     */
    public void setArticleSortParam(String[] articleSort) {
        // Keeps the caller's array as given. It needs at least two slots. If its slot 0 is null,
        // getArticleSortParam writes the defaults into that same array. Passing null makes the
        // next getArticleSortParam call throw NullPointerException.
        this.articleSort = articleSort;
    }

    public OnSearchQueryListner getSearchQueryListner() {
        return searchQueryListner;
    }

    public void setSearchQueryListner(OnSearchQueryListner searchQueryListner) {
        this.searchQueryListner = searchQueryListner;
    }

    public OnArticleUpdateListener getmArticleUpdateListner() {
        return mArticleUpdateListner;
    }

    public void setmArticleUpdateListner(OnArticleUpdateListener mArticleUpdateListner) {
        this.mArticleUpdateListner = mArticleUpdateListner;
    }

    public String getPushNotificationAppID() {
        return pushNotificationAppID;
    }

    /**
     * This method is used for setting pushnotification id.
     * 
     */
    public void setPushNotificationAppID(String pushNotificationAppID) {
        this.pushNotificationAppID = pushNotificationAppID;
    }

    public String getPushNotificationProjectID() {
        return pushNotificationProjectID;
    }

    /**
     * This method is used for setting Push Notification ProjectID.
     */
    public void setPushNotificationProjectID(String pushNotificationProjectID) {
        this.pushNotificationProjectID = pushNotificationProjectID;
    }

    public String getPushNotificationApiKey() {
        return pushNotificationApiKey;
    }

    /**
     * This method is used for setting push notification api key
     * 
     * @param pushNotificationApiKey
     *            API key
     */
    public void setPushNotificationApiKey(String pushNotificationApiKey) {
        this.pushNotificationApiKey = pushNotificationApiKey;
    }

    public boolean isNotification() {
        return isNotification;
    }

    public void setNotification(boolean isNotification) {
        this.isNotification = isNotification;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * This method sets the application context used internally.
     * 
     */
    public void setAppContext(Context appContext) {
        // Read later, for example by LoginCoreActivity to load stores, so it must be set before
        // those activities start.
        this.appContext = appContext;
    }

    public String getGoogleAnalyticID() {
        return googleAnalyticID;
    }

    /**
     * This method is used for setting Google Analytics ID
     * 
     * @param googleAnalyticID
     *            Analytics ID
     */
    public void setGoogleAnalyticID(String googleAnalyticID) {
        this.googleAnalyticID = googleAnalyticID;
    }

    public boolean isGoogleAnalyticsEnable() {
        return googleAnalyticsEnable;
    }

    /**
     * @param googleAnalyticsEnable
     *            Boolean value , in case on analytics should enable or not
     */
    public void setGoogleAnalyticsEnable(boolean googleAnalyticsEnable) {
        this.googleAnalyticsEnable = googleAnalyticsEnable;
    }

    public String getStotryboardType() {
        return stotryboardType;
    }

    public void setStotryboardType(String stotryboardType) {

        this.stotryboardType = stotryboardType;
    }

    /**
     * This method is deprecated.
     * 
     */
    @Deprecated
    public boolean isSegmentedMenuVisible() {
        return isSegmentedMenuVisible;
    }

    /**
     * This method is deprecated.
     * 
     * @param isSegmentedMenuVisible
     */
    @Deprecated
    public void setSegmentedMenuVisible(boolean isSegmentedMenuVisible) {
        this.isSegmentedMenuVisible = isSegmentedMenuVisible;
    }

    public boolean isPinpointHidden() {
        return isPinpointHidden;
    }

    /**
     * This method is used for hiding pin points.
     * 
     */
    public void hidePinPoints(boolean IsPinpointHidden) {
        this.isPinpointHidden = IsPinpointHidden;
    }

    /**
     * This method allow to enable or disable Account field in the subscription
     * page
     * 
     * @param show
     */
    public void setSubscribeShowAccount(boolean show) {
        // Defaults to true, so the account field shows until this is turned off. The member code
        // field defaults to false.
        SubscribeShowAccount = show;
    }

    /**
     * This method give status of account field enable or disable.
     */
    public boolean getSubscribeShowAccount() {
        return SubscribeShowAccount;
    }

    /**
     * This method allow to enable or disable Membership code field in the
     * subscription page
     * 
     * @param show
     */
    public void setSubscribeShowMemberCode(boolean show) {
        SubscribeShowMemberCode = show;
    }

    /**
     * This method give status of membership code field enable or disable.
     */
    public boolean getSubscribeShowMemberCode() {
        return SubscribeShowMemberCode;
    }

    /**
     * This method will allow to set class per tab.
     * 
     */
    public void setTabLauncherFragmentClass(Class[] classFragment) {
        // Stored as given, one class per tab.
        tabLauncherFragmentClasses = classFragment;
    }

    public Class<?>[] getTabLauncherFragmentClass() {
        return tabLauncherFragmentClasses;
    }

    public boolean isMultiLanguageSupport() {
        return isLocalised;
    }

    /**
     * This method allow to enable or disable multi language support in the app.
     */
    public void setMultiLanguageSupport(boolean islocalised) {
        isLocalised = islocalised;
    }

}
