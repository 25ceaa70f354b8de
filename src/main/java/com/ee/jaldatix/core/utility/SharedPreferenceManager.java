package com.ee.jaldatix.core.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's own preferences: stored login credentials and user id, the first-time overlay flag,
 * and the category names switched off in the settings (sections and notifications).
 */
public class SharedPreferenceManager {

    private static final String PREFS_NAME = "core_preferences";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_FIRST_TIME = "first_time_shown";
    private static final String KEY_SETTINGS = "settings_sections_off";
    private static final String KEY_NOTIFICATIONS = "settings_notifications_off";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void storeCredentials(Context context, String email, String password) {
        prefs(context).edit().putString(KEY_EMAIL, email).putString(KEY_PASSWORD, password).commit();
    }

    /**
     * Returns {email, password}; both null when nothing is stored.
     */
    public static String[] getCredentails(Context context) {
        SharedPreferences preferences = prefs(context);
        return new String[] { preferences.getString(KEY_EMAIL, null), preferences.getString(KEY_PASSWORD, null) };
    }

    /**
     * Forgets the credentials and the user id of the logged-in user.
     */
    public static void clearCredentails(Context context) {
        prefs(context).edit().remove(KEY_EMAIL).remove(KEY_PASSWORD).remove(KEY_USER_ID).commit();
    }

    public static boolean loggedIn(Context context) {
        return prefs(context).getString(KEY_EMAIL, null) != null;
    }

    public static void storeUserID(Context context, int userId) {
        prefs(context).edit().putInt(KEY_USER_ID, userId).commit();
    }

    public static int getUserID(Context context) {
        return prefs(context).getInt(KEY_USER_ID, 0);
    }

    /**
     * False until setIsFirstTime was called, i.e. until the first-run overlay has been shown.
     */
    public static boolean getIsFirstTime(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_TIME, false);
    }

    public static void setIsFirstTime(Context context) {
        prefs(context).edit().putBoolean(KEY_FIRST_TIME, true).commit();
    }

    /**
     * The article categories switched off, or null when never set.
     */
    public static ArrayList<String> getSettingsPref(Context context) {
        return getList(context, KEY_SETTINGS);
    }

    public static void setSettingsPref(Context context, ArrayList<String> categoriesOff) {
        setList(context, KEY_SETTINGS, categoriesOff);
    }

    /**
     * The notification categories switched off, or null when never set.
     */
    public static ArrayList<String> getNotificationPref(Context context) {
        return getList(context, KEY_NOTIFICATIONS);
    }

    public static void setNotificationPref(Context context, ArrayList<String> categoriesOff) {
        setList(context, KEY_NOTIFICATIONS, categoriesOff);
    }

    private static ArrayList<String> getList(Context context, String key) {
        String json = prefs(context).getString(key, null);
        return json == null ? null : new Gson().<ArrayList<String>>fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    private static void setList(Context context, String key, ArrayList<String> list) {
        prefs(context).edit().putString(key, new Gson().toJson(list)).commit();
    }
}
