/*
 * Gathers app-wide settings as static fields: intent action and extra keys, API base URLs, menu
 * labels, fragment tags and many UI feature flags, most of them public and non-final so the app
 * can overwrite them at startup. It also offers helpers that build storage paths from the core
 * setup's app name, move an older storage folder, report and check free disk space, open a
 * configured web page and save the spread preference. Several fields are built from others when
 * the class is first loaded, so they keep the value their source had at that moment.
 */
package com.ee.jaldatix.core.constants;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.Formatter;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.R;
import com.ee.jaldatix.core.dto.extra.ExtraButton;
import com.ee.jaldatix.core.utility.FontAssistantUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CoreConstant {
    public static final String ACTION_DOWNLOAD = "download";
    public static final String ACTION_START_DOWNLOAD = "start_download";
    public static final String ACTION_SUBSCRIBE = "subscribe";
    public static final String ACTION_CONTENT = "content";
    public static final String MESSENGER = "messenger";

    public static final String MAGAZINE_POSITION = "magazine_position";
    public static final String MAGAZINE_ID = "magazine_id";
    public static final String MAGAZINE_VERSION_FILE = "version.txt";
    public static final String MAGAZINE_MODULE_FOLDER = "modules";
    public static final String MAGAZINE_DOWNLOAD_URL = "download_content_url";
    public static final String MAGAZINE_DOWNLOAD_LOCATION = "download_location";
    public static final String MAGAZINE_DOWNLOAD_INDEX = "download_index";
    public static final String MAGAZINE_OBJECT = "download_object";
    public static final String MAGAZINE_CONTENT = "magazine_content";
    public static final String MAGAZINE_PDF_EXTENSION = ".pdf";
    public static final String IS_LAST = "isLast";
    /* billing service */
    public static final int BILLING_RESPONSE = 101;

    // Required free disk space in MB
    public static final long requiredDiskSpaceCheck = 100;
    public static String MAIN_STOREKEY = "ABC";
    public static boolean useSDCard = true;
    /**
     * Both directory fields call Core.getInstance().getCoreSetup() during class initialization, so
     * the core setup must already exist the first time any member of this class is touched, or
     * loading this class fails.
     */
    public static final String JALDATIX_CORE_DIRECTORY_OLD = Environment.getExternalStorageDirectory()
            + File.separator
            + Core.getInstance().getCoreSetup().getCurrentAppName() + File.separator;
    /**
     * A dot plus the app name's String hashCode gives a hidden folder whose name is the same for
     * the same app name on every run; the hash may be negative, as in ".-123456/".
     */
    public static String JALDATIX_CORE_DIRECTORY = Environment.getExternalStorageDirectory()
            + File.separator + "." + Core.getInstance().getCoreSetup().getCurrentAppName().hashCode() + File.separator;
    /**
     * Computed once from the directory value at load time; reassigning JALDATIX_CORE_DIRECTORY
     * later does not change it, and getMagazineFolder() builds its path separately.
     */
    public static String MAGAZINE_FOLDER = JALDATIX_CORE_DIRECTORY + "magazines/";
    /**
     * When non-empty, this replaces the app folder as the parent of the magazines folder in
     * getMagazineFolder().
     */
    public static String LOCAL_MAGAZINE_FOLDER = "";

    //api urls
    public static String API_BASE_MAGAZINE_CONTENT = "http://content.publisher.example/";
    public static String API_BASE_KIOSK = "http://api.publisher.example/";
    /**
     * Like API_BASE_MAGAZINE and API_RSS_NEWS_URL, this is concatenated once from API_BASE_KIOSK
     * at class load, so later reassigning API_BASE_KIOSK leaves these strings on the old base.
     */
    public static String BaseAuhenticationDomain = CoreConstant.API_BASE_KIOSK + "Articles.ashx";

    public static String API_BASE_MAGAZINE = CoreConstant.API_BASE_KIOSK + "2.0/";
    public static String API_RSS_NEWS_URL = CoreConstant.API_BASE_MAGAZINE + "Store/News.ashx?Store=";
    public static String ArticlesAPI_RegisterURL = "http://CHANGETHIS-registeraccount";
    public static String ArticlesAPI_ForgotPassURL = "http://CHANGETHIS-forgotpass";
    public static String ArticlesAPI_ResetPassURL = "http://CHANGETHIS-resetpass";

    public static boolean ArticlesAPI_ForgotWeb = false;
    public static boolean ArticlesAPI_RegisterWeb = false;

    //left menu Options
    public static String[] menuItems = {"Artikelen", "Magazines", "Mijn Account", "Inloggen"};
    public static String[] categories = {""};
    /**
     * Parallel to ArticlesAPI_Sort_Value: the label at index i pairs with the value at index i, so
     * both arrays need the same length and order.
     */
    public static String[] ArticlesAPI_Sort_Name = {"Laatste", "Oudste", "Titel oplopend", "Titel aflopend"};
    public static String[] ArticlesAPI_Sort_Value = {"90", "09", "az", "za"};
    public static int ArticlesAPI_StartPage = 1;
    public static int ArticlesAPI_Count = 100;
    public static int ArticlesAPI_DefaultCount = 5;
    public static int ArticlesView_TypeNumber_Title = 1;
    public static int ArticlesView_TypeNumber_Description = 2;
    public static int ArticlesView_TypeNumber_Image = 3;
    public static int ArticlesView_TypeNumber_Date = 4;
    public static int ArticlesView_TypeNumber_Subtitle = 5;
    public static int ArticlesView_TypeNumber_Author = 7;
    public static int ArticlesView_TypeNumber_Category = 8;
    public static int ArticlesView_TypeNumber_Copyright = 10;
    public static int ArticlesView_TypeNumber_Pubname = 11;
    public static int ArticlesView_TypeNumber_Video = 15;

    public static boolean Magazine_BannerOn = true;
    public static boolean Magazine_ShowBannerLocally = true;
    public static int Magazine_Banner_FilpInterval = 5 * 1000;
    public static String Magazine_BannerURL = "http://url.naar.folderzonderslash";

    public static String TAG_MAGAZINE = "magazine";
    public static String TAG_MAGAZINE_FRAGMENT = "magazine_fragment";
    public static String TAG_MAGAZINE_ACTIVITY = "magazine_activity";

    public static String TAG_NEWS = "news";
    public static String TAG_HELP = "help";
    public static String TAG_SUBSCRIBE = "subscribe";
    public static String TAG_MY_MAGAZINE = "my_favorite";
    public static String TAG_CURRENT_PACKAGE = "current_package";
    public static String TAG_LANGUAGE_CHANGE = "language";
    public static String TAG_SETTINGS = "settings";
    public static String TAG_MYFAVOURITES = "my_favourites";
    public static String TAG_SUBSCRIBER = "subscriber";
    public static String TAG_CATEGORYFILTERS = "categoryfilters";
    public static String TAG_LOGIN = "login";

    public static boolean isOverlayScreenEnabled = true;
    public static boolean Overlay_ShowLocally = false;
    public static boolean showOverlayForSmallDevice = false;
    public static String OverlayUrl = "";
    public static String OverlayUrlPhone = "";
    public static boolean loginRequiredForFreeMagazines = false;
    public static boolean ShadowsDisabled = false;
    public static String ArticlesAPI_ExtraA_URL = "";
    public static String ArticlesAPI_ExtraB_URL = "";
    public static String ArticlesAPI_ExtraC_URL = "";

    public static boolean isFromNavigation = false;
    public static boolean hideSubscriptionsRestoreButton = false;
    public static boolean validateAPIPrices = true;
    public static String RSSDefaultCategory = "";
    public static int RSSpreviewamount = 3;
    public static int RSSStripNewsCategoryTitle = 0;
    public static boolean showSpreadByDefault = false;
    public static boolean showEpublisherLogo = false;

    public static boolean LoginScreen_Showsection_showLogin = true;
    public static boolean LoginScreen_Showsection_subscriptions = true;
    public static boolean LoginScreen_Showsection_addsubscription = true;
    public static boolean LoginScreen_Showsection_accountfunctions_showpasswordbutton = true;
    public static boolean LoginScreen_Showsection_accountcreate = false;
    public static boolean LoginScreen_Showsection_membercode = false;

    public static boolean MultipleStoreCategories = false;
    public static String lastEditionStoreName = "";
    public static String lastEditionStoreName2 = "";
    public static boolean showSupportButton = false;
    public static String supportUrl = "";
    public static int magazinePagesPreviewAmount = 10;
    public static String appRedirectUrl = "";
    public static boolean appRedirectShowButton = false;
    public static FontAssistantUtility ForceCustomFont = null;
    public static String DefaultArticleFont = "'Times New Roman'";
    public static boolean SingleStore = false;
    public static boolean FirstPublicationFullWidthSingleStore = false;
    /**
     * Shared, mutable list that starts empty; every reader sees the same instance.
     */
    public static List<ExtraButton> extraHeaderButtons = new ArrayList<>();
    public static boolean ShowTopMenu = false;
    public static boolean ShowCategoryMenu = false;
    public static boolean ShowLeftMenu = true;
    public static boolean LeftMenuDisableLoginAndSettings = false;
    public static boolean DetailViewHasLogin = true;
    public static boolean appLogoCenterd = false;
    public static boolean AppLoginRequired = false;
    public static boolean DisableArticles = false;
    public static boolean HidePaidMagazines = false;
    public static boolean HideMagazinePreviewButton = false;
    public static boolean HideMagazineShareButton = false;
    public static boolean EnableMagazineAbboButton = false;
    public static boolean backFinishApp = false;
    public static boolean AlternateLogin = false;
    /**
     * Default article type; see ArticleType for the number each constant carries.
     */
    public static CoreConstant.ArticleType UseArticleType = ArticleType.MAIN;

    public static ArticleImageScaleType ArticleImageContentMode = ArticleImageScaleType.Center;

    /**
     * Its numbers differ from ordinal(): NONE has ordinal 0 but value -1, MAIN ordinal 1 but value
     * 0, so code that needs the number should call getValue().
     */
    public static enum ArticleType{
        NONE(-1),
        MAIN(0),
        SUB(1);

        private final int value;

        private ArticleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }



    public enum ArticleImageScaleType{
        Fill,Fit,Scalefill,Center
    }


    /**
     * Rebuilds the hidden app path on each call from the current app name instead of reading
     * JALDATIX_CORE_DIRECTORY, so assigning that field does not change what this returns; the
     * result ends with a separator.
     */
    public static String getAppFolder()
    {
       return  Environment.getExternalStorageDirectory()
                + File.separator + "." + Core.getInstance().getCoreSetup().getCurrentAppName().hashCode() + File.separator;

    }

    /**
     * Appends the ID straight after the trailing slash of the magazines folder, e.g. ID 42 gives
     * ".../magazines/42" with no trailing separator.
     */
    public static String getMagazineFolder(long magID) {

        return getMagazineFolder() + magID;
    }

    public static String getMagazineFolder(String magID) {

        return getMagazineFolder() + magID;
    }

    /**
     * A non-empty LOCAL_MAGAZINE_FOLDER wins: "/data/mags" yields "/data/mags/magazines/"; with
     * the empty default the path is getAppFolder() + "magazines/".
     */
    public static String getMagazineFolder() {

        if (!LOCAL_MAGAZINE_FOLDER.isEmpty()) {
            return LOCAL_MAGAZINE_FOLDER + File.separator + "magazines/";
        } else {
            return getAppFolder() + "magazines/";
        }
    }

    /**
     * Moves the directory named after the plain app name to the hashed, hidden path from
     * getAppFolder(), only when the old one exists; otherwise nothing happens.
     */
    public static void fixFOLDER()
    {

        File oldDirectory = new File(JALDATIX_CORE_DIRECTORY_OLD);
        if(oldDirectory.exists()) {
            File newfile = new File(getAppFolder());
            oldDirectory.renameTo(newfile);


        }

    }

    /**
     * Places an empty ".nomedia" file in the app folder, which Android's media scanner takes as a
     * sign to skip that folder. createNewFile does nothing if the file is already there; an
     * IOException, as when the folder is absent, is printed and swallowed.
     */
    public static void createNOMEDIA()
    {
        try {
            File output = new File(getAppFolder(), ".nomedia");
            output.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * check free space
     */
    //in bytes
    public static long getFreeDiskSpace(Context ctx) {
        long freespace;
        //Choose which directory we want to check
        if (useSDCard == false) { // Phone storage
            freespace = new File(ctx.getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
        } else { // SD card
            freespace = new File(ctx.getExternalFilesDir(null).toString()).getFreeSpace();
        }
        return freespace;

    }
    //in bytes
    public static long getTotalDiskSpace(Context ctx) {
        long totalspace;

        if (useSDCard == false) { // Phone storage
            totalspace = new File(ctx.getFilesDir().getAbsoluteFile().toString()).getTotalSpace();
        } else { //SD card
            totalspace = new File(ctx.getExternalFilesDir(null).toString()).getTotalSpace();
        }

        return totalspace;

    }

    //format diskspace
    public static String formatDiskSpace(Context ctx, long filesize)
    {
        return Formatter.formatShortFileSize(ctx, filesize);
    }


    /**
     * Uses requiredDiskSpaceCheck, 100 MB, as the threshold.
     */
    public static boolean hasEnoughSpace(Context ctx) {
        return hasEnoughSpace(ctx, requiredDiskSpaceCheck);
    }
    /**
     * space is in megabytes and becomes bytes with long arithmetic: 100 turns into 104,857,600,
     * and the check passes only when free bytes are strictly greater, so exactly equal space
     * returns false.
     */
    public static boolean hasEnoughSpace(Context ctx, long space) {
        long available = getFreeDiskSpace(ctx);
        if ((space * 1024 * 1024) < available) {
            return true;
        }
        return false;
    }

    /**
     * Reads the URL from the epublisher_url string resource and starts an ACTION_VIEW intent for
     * it, which Android routes to a browser or another handler.
     */
    public static void openEpublisherUrl(Context ctx){
        String theurl = ctx.getResources().getString(R.string.epublisher_url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(theurl));
        ctx.startActivity(browserIntent);
    }

    /**
     * Stores the flag under "allowspread" in the default shared preferences, and commit() writes
     * it synchronously. allow must not be null, because putBoolean takes a primitive and unboxing
     * null throws.
     */
    public static void setAllowSpread(Context context, Boolean allow) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("allowspread", allow);
        editor.commit();
    }
}
