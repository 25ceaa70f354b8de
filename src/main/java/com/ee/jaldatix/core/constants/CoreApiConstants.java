/*
 * Builds the request URLs the app sends to its kiosk, magazine-content and authentication back
 * ends. Each public static method picks one private template, made from a CoreConstant base plus a
 * query pattern. It fills that template with String.format, so arguments must match the template's
 * %s and %d slots in order. Email, passwords, search text and registration fields go through
 * encode first. The device identifier comes either from the caller or from getDeviceId reading the
 * Android ID, and the class holds no mutable state, so its methods can be called in any order.
 */
package com.ee.jaldatix.core.constants;

import android.content.Context;
import android.provider.Settings;

import com.ee.jaldatix.core.dto.login.RegisterDTO;
import com.ee.jaldatix.core.utility.CommonUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CoreApiConstants {

    /**
     * OS and TYPE are concatenated into the templates when the constants are built, so they are
     * fixed text in the URL rather than format arguments; changing them changes every template
     * that embeds them.
     */
    private static final int OS = 2;
    private static final int TYPE = 1;

    private static final String MAGAZINES_API = CoreConstant.API_BASE_MAGAZINE + "Store/Generate.ashx?Store=%s";
    /**
     * After the concatenation only three slots remain: App %d, Device %s and Title %s. For
     * example, appID 7 yields a query beginning App=7&OS=2&Device=..., with the screen sizes and
     * Rotate fixed.
     */
    private static final String REGISTER_DOWNLOAD_PARAMS = "App=%d&OS="
            + OS + "&Device=%s&Width_1=768&Height_1=1024&Width_2=1024&Height_2=768&Rotate=True&Title=%s&Type=" + TYPE;
    private static final String REGISTER_DEVICE_API = CoreConstant.API_BASE_KIOSK + "Register.ashx?"
            + REGISTER_DOWNLOAD_PARAMS;
    private static final String VARIABLE_STORE_API = CoreConstant.API_BASE_KIOSK + "Stores.ashx?Store=%s";
    // Magazine
    private static final String ARTICLE_API = CoreConstant.API_BASE_KIOSK + "FeedFilter.ashx?StoreKey=%s&magazinesOnly=%d";
    /**
     * Has two slots, StoreKey and Call, so callers choose the operation through the Call value.
     */
    private static final String ARTICLE_CALL_TYPE_API = CoreConstant.API_BASE_KIOSK
            + "Articles.ashx?StoreKey=%s&Call=%s";
    private static final String ARTICLE_CALL_LABEL = CoreConstant.API_BASE_KIOSK + "Articles.ashx?StoreKey=%s&Call=text&text=%s";
    private static final String ARTICLE_MARK_READ_API = CoreConstant.API_BASE_KIOSK
            + "Articles.ashx?StoreKey=%s&Call=%s&device=%s&article=%d";

    private static final String LOGIN_API = CoreConstant.BaseAuhenticationDomain
            + "?StoreKey=%s&Call=login&device=%s&Email=%s&Pass=%s";

    // *Product Category Articles
    private static final String CATEGORY_ARTICLE_API = ARTICLE_API
            + "&sort=90&page=1&filterContent=%s&filterKey=type&filterValue=8";
    /**
     * Both category templates extend ARTICLE_API, so their arguments run StoreKey, magazinesOnly,
     * filterContent and, for this one, the gt bound; sort, page and the type filter are fixed
     * text.
     */
    private static final String CATEGORY_ARTICLE_BY_ID_API = ARTICLE_API
            + "&sort=90&page=1&filterContent=%s&filterKey=type&filterValue=8&gt=%d";

    private static final String SEARCH_ARTICLE = CoreConstant.API_BASE_KIOSK
            + "FeedFilter.ashx?StoreKey=%s&sort=%s&page=1&search=%s&magazinesOnly=%d";

    private static final String FAVORITE_API = CoreConstant.API_BASE_KIOSK + "Favorites.ashx?UserID=%s&Get=1";
    private static final String ADD_FAVORITE_API = CoreConstant.API_BASE_KIOSK
            + "Favorites.ashx?EditionID=%s&UserID=%s&Add=1";

    /**
     * Width and height are fixed at zero here, unlike the registration template; only Device,
     * Magazine and Title are filled.
     */
    private static final String MAGAZINE_DOWNLOAD_API = CoreConstant.API_BASE_KIOSK
            + "Download.aspx?Device=%s&Magazine=%d&Width_1=0&Height_1=0&Width_2=0&Height_2=0&Rotate=True&Title=%s&Type="
            + TYPE;
    private static final String MAGAZINE_CONTENT_API = CoreConstant.API_BASE_MAGAZINE_CONTENT
            + "Magazines/%d/index.xml";
    /**
     * Takes the magazine id twice: once for the folder and once for the PDF file name.
     */
    private static final String MAGAZINE_PDF_API = CoreConstant.API_BASE_MAGAZINE_CONTENT
            + "Magazines/%d/Resources/%d.pdf";
    private static final String MAGAZINE_ARTICLE_API = CoreConstant.API_BASE_MAGAZINE_CONTENT
            + "Magazines/%d/articles.txt";
    private static final String MAGAZINE_PRICE_API = CoreConstant.API_BASE_KIOSK
            + "Articles.ashx?StoreKey=%s&Call=price&device=%s&ID=%d";

    // Setting
    private static final String GET_LOGGEDIN_API = CoreConstant.BaseAuhenticationDomain
            + "?StoreKey=%s&Call=%s&device=%s";
    private static final String GET_CHANGE_PASSWORD_API = CoreConstant.BaseAuhenticationDomain
            + "?StoreKey=%s&Call=%s&Email=%s&Pass=%s&Newpass=%s";
    private static final String GET_FORGET_PASSWORD_API = CoreConstant.BaseAuhenticationDomain
            + "?StoreKey=%s&Call=%s&Email=%s";

    private static final String MAGAZINE_SUBSCRIBE_API = CoreConstant.API_BASE_KIOSK
            + "Articles.ashx?StoreKey=%s&Call=subscribe&subscribeid=%d&options=%d&transactionid=%s&device=%s";

    private static final String MEMBER_CODE_API = CoreConstant.API_BASE_KIOSK
            + "Code.ashx?Code=%s&Device=%s&Store=%s";

    private static final String DEVICE_SUBSCRIPTION_API = CoreConstant.API_BASE_MAGAZINE
            + "Device/Subscription.ashx?Device=%s";

    private static final String REGISTER_API = CoreConstant.BaseAuhenticationDomain
            + "?StoreKey=%s&Call=register&Pass=%s&Email=%s&firstname=%s&lastname=%s&postcode=%s&housenumber=%s&aanhef=%s&birthdate=%s&telephone=%s&extra=%s";

    private static final String SEARCH_API = CoreConstant.API_BASE_KIOSK + "Search.ashx?Store=%s&Device=%s&multi=1&Term=%s";
    private static final String MAGAZINES_SEARCH_API = CoreConstant.API_BASE_KIOSK + "Search.ashx?itemByID=%d";

    private static final String MAGAZINES_CATEGORIES_API = CoreConstant.API_BASE_KIOSK + "Categories.ashx?StoreKey=%s&Type=%d&Simple=%d";
    
    private static final String ADS_VIEW_API = CoreConstant.API_BASE_KIOSK + "Articles.ashx?StoreKey=%s&Call=adview&adid=%d&type=%d";
    
    /** A typed value for a query string, URL-encoded as UTF-8; null stays null. */
    private static String encode(String value) {
        try {
            // URLEncoder uses form encoding, so a space becomes + and reserved characters become
            // percent escapes; for example "a b&c" becomes "a+b%26c". A null passed on to
            // String.format is written as the text null.
            return value == null ? null : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback, which returns the raw
            // text, is not expected to run.
            return value;
        }
    }

    public static String getDeviceId(Context con) {
        // Reads ANDROID_ID from secure settings through the context's content resolver; the
        // Context-taking builders below call this on each use rather than caching it.
        return Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceRegistrationUrl(Context con, int appID, String deviceInfo) {
        // appID fills App, the Android ID fills Device, and deviceInfo goes into Title as given,
        // without encoding.
        return String.format(REGISTER_DEVICE_API, appID, getDeviceId(con), deviceInfo);
    }

    public static String getAddFavorite(int EditionID, int UserID) {
        // %s accepts the int arguments and renders them in decimal.
        return String.format(ADD_FAVORITE_API, EditionID, UserID);
    }

    public static String getFavorite(String UserID) {
        return String.format(FAVORITE_API, UserID);
    }

    public static String getSettingFaq(String storeKey, String deviceId) {
        return String.format(ARTICLE_CALL_TYPE_API, storeKey, "faq", deviceId);
    }

    public static String getSettingContact(String storeKey, String deviceId) {
        return String.format(ARTICLE_CALL_TYPE_API, storeKey, "contact", deviceId);
    }

    public static String getTextLabel(String storeKey, String deviceId, String label) {
        return String.format(ARTICLE_CALL_LABEL, storeKey, label, deviceId);
    }

    public static String getIsLoggedinUrl(String storeKey, String deviceId) {
        return String.format(GET_LOGGEDIN_API, storeKey, "isloggedin", deviceId);
    }

    public static String getSubscriptionUrl(String storeKey, String deviceId) {
        return String.format(ARTICLE_CALL_TYPE_API, storeKey, "subscriptions", deviceId);
    }

    public static String getArticleRemainingTimeURL(String storeKey, String deviceId) {
        // Appends a device slot to the two-slot call template so that the deviceId argument lands
        // in the URL.
        return String.format(ARTICLE_CALL_TYPE_API + "&device=%s", storeKey, "get", deviceId);
    }

    public static String getMarkArticleReadURL(String storeKey, int articleId, String deviceId) {
        // The template places device before article, so the arguments are passed in that order
        // rather than in parameter order.
        return String.format(ARTICLE_MARK_READ_API, storeKey, "read", deviceId, articleId);
    }

    public static String getAdsURL(String storeKey, boolean isphone) {
        // Appends a phone flag: true becomes 1, false becomes 0.
        return String.format(ARTICLE_CALL_TYPE_API + "&phone=%d", storeKey, "ads", (isphone) ? 1 : 0);
    }

    public static String getViewAdsURL(String storeKey, int adid, int viewtype) {
        return String.format(ADS_VIEW_API, storeKey, adid, viewtype);
    }

    public static String getVariableStoresURL(String mainKey) {
        return String.format(VARIABLE_STORE_API, mainKey);
    }

    public static String getArticleURL(String storeKey) {
        // The value of UseArticleType fills the magazinesOnly %d slot, so it must be an integral
        // value.
        return String.format(ARTICLE_API, storeKey, CoreConstant.UseArticleType.getValue());
    }

    public static String getCategoryArticleURL(String storeKey, String category) {
        // Arguments follow the combined template order: storeKey, the article type value, then the
        // category as filterContent.
        return String.format(CATEGORY_ARTICLE_API, storeKey, CoreConstant.UseArticleType.getValue(), category);
    }

    public static String getCategoryArticleByIDURL(String storeKey, String category, int highestId) {
        return String.format(CATEGORY_ARTICLE_BY_ID_API, storeKey, CoreConstant.UseArticleType.getValue(), category,
                highestId);
    }

    public static String getLoginURL(String storeKey, String deviceId, String email, String password) {
        // Email and password are encoded because either may hold characters such as & or + that
        // would otherwise split or alter the query; storeKey and deviceId are inserted as given.
        return String.format(LOGIN_API, storeKey, deviceId, encode(email), encode(password));
    }

    public static String getMagazines(String storeKey) {
        return String.format(MAGAZINES_API, storeKey);
    }

    public static String getMagazineDownloadUrl(Context con, long magazineId) {
        // Title here comes from CommonUtility.getDeviceInfo rather than from a parameter.
        return String.format(MAGAZINE_DOWNLOAD_API, getDeviceId(con), magazineId, CommonUtility.getDeviceInfo());
    }

    public static String getMagazineContentUrl(long magazineId) {
        return String.format(MAGAZINE_CONTENT_API, magazineId);
    }

    public static String getMagazinePdfUrl(long magazineId) {
        // For example, magazineId 42 gives Magazines/42/Resources/42.pdf under the content base.
        return String.format(MAGAZINE_PDF_API, magazineId, magazineId);
    }

    public static String getMagazineArticleUrl(long magazineId) {
        return String.format(MAGAZINE_ARTICLE_API, magazineId);
    }

    public static String getMagazinePriceUrl(Context con, String storeKey, long magazineId) {
        return String.format(MAGAZINE_PRICE_API, storeKey, getDeviceId(con), magazineId);
    }

    public static String getArticleSearchUrl(String storeKey, String sortType, String queryText) {
        // Only the query text is encoded; sortType is inserted as given and must already be
        // query-safe.
        return String.format(SEARCH_ARTICLE, storeKey, sortType, encode(queryText), CoreConstant.UseArticleType.getValue());
    }

    public static String getMagazineSearchUrl(String storeKey, String deviceId, String queryText) {
        // Unlike the overload taking a Context, this builds from a literal absolute URL instead of
        // a CoreConstant base, so changing the base constants does not redirect it.
        return String.format("http://kiosk.magstore.example/Search.ashx?Store=%s&Device=%s&Term=%s&multi=1", storeKey, deviceId, encode(queryText));
    }
    
    public static String getMagazineSearchByItemIdUrl(String storeKey, String deviceId, String itemId) {
        // itemId is inserted without encoding.
        return String.format("http://kiosk.magstore.example/Search.ashx?Store=%s&Device=%s&itemByID=%s", storeKey, deviceId, itemId);
    }

    public static String getLoggedinUrl(String storeKey, String deviceId) {
        return String.format(GET_LOGGEDIN_API, storeKey, "getloggedin", deviceId);
    }

    public static String getChangePasswordUrl(String storeKey, String email, String password, String newPassword) {
        // Sets the call name to changePassword and encodes all three credentials.
        return String.format(GET_CHANGE_PASSWORD_API, storeKey, "changePassword", encode(email), encode(password), encode(newPassword));
    }

    public static String getForgetPasswordUrl(String storeKey, String email) {
        return String.format(GET_FORGET_PASSWORD_API, storeKey, "restorePassword", encode(email));
    }

    public static String getMagazineSubscribeUrl(Context con, String storeKey, long subscribeId, long optionId,
            String transactionId) {
        // subscribeId and optionId are longs written in decimal by %d; transactionId is inserted
        // as given, and the Android ID fills the last slot.
        return String.format(MAGAZINE_SUBSCRIBE_API, storeKey, subscribeId, optionId, transactionId, getDeviceId(con));
    }

    // Member Code
    public static String getMemberCodeUrl(Context con, String code, String storeKey) {
        // The template order is Code, Device, Store, so storeKey, though the second parameter,
        // goes last.
        return String.format(MEMBER_CODE_API, code, getDeviceId(con), storeKey);
    }

    // Device subscription.
    public static String getDeviceSubscriptionUrl(Context con) {
        return String.format(DEVICE_SUBSCRIPTION_API, getDeviceId(con));
    }

    public static String getProductsUrl(String storeKey, String deviceId) {
        return String.format(ARTICLE_CALL_TYPE_API, storeKey, "products", deviceId);
    }

    public static String getRegisterURL(RegisterDTO register) {
        // Argument order follows the template, where the password comes before email and
        // salutation fills the aanhef slot. Every field except storeKey is encoded, and a null
        // field yields the text null.
        return String.format(REGISTER_API, register.storeKey, encode(register.password), encode(register.email),
                encode(register.firstname), encode(register.lastname), encode(register.postcode),
                encode(register.housenumber), encode(register.salutation), encode(register.birthdate),
                encode(register.telephone), encode(register.extra));
    }

    public static String getMagazineSearchUrl(Context con, String storeKey, String keyword) {
        // Uses the kiosk base with multi fixed to 1 and the device taken from the context.
        return String.format(SEARCH_API, storeKey, getDeviceId(con), encode(keyword));
    }

    public static String getMagazineSearchByIdUrl(int editionID) {
        // Only the edition id is sent; no store or device is added.
        return String.format(MAGAZINES_SEARCH_API, editionID);
    }

    public static String getCategoriesUrl(String storekey,int type, boolean simple) {
        // simple true becomes 1 and false becomes 0.
        return String.format(MAGAZINES_CATEGORIES_API, storekey,type,(simple) ? 1 : 0);
    }

}
