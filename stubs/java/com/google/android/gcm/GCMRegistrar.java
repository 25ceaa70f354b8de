// Stand-in for the GCM client library's GCMRegistrar (the GCM client and Google's push service are
// not available here). Registering hands out a registration id of its own, answered to the app as
// the push service would: a REGISTRATION broadcast that GCMBroadcastReceiver hands to the app's
// GCMIntentService (onRegistered). The ids and the registered-on-server flag live in preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFS_NAME = "gcm_standin";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** The stand-in needs no Play services on the device, so every device passes. */
    public static void checkDevice(Context context) {
    }

    /** The stored registration id, or "" when the app holds none. */
    public static String getRegistrationId(Context context) {
        return getPrefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        Intent answer = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
            answer.putExtra(EXTRA_ERROR, "INVALID_SENDER");
        } else {
            answer.putExtra(EXTRA_REGISTRATION_ID, "standin-" + UUID.randomUUID().toString());
        }
        context.sendBroadcast(answer);
    }

    public static void unregister(Context context) {
        Intent answer = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        answer.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        context.sendBroadcast(answer);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return getPrefs(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPrefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /** Stores a new id; the server does not know it yet. */
    static void setRegistrationId(Context context, String regId) {
        getPrefs(context).edit().putString(PROPERTY_REG_ID, regId).putBoolean(PROPERTY_ON_SERVER, false).commit();
    }

    /** Removes the stored id and returns it ("" when there was none). */
    static String clearRegistrationId(Context context) {
        String old = getRegistrationId(context);
        getPrefs(context).edit().remove(PROPERTY_REG_ID).commit();
        return old;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
