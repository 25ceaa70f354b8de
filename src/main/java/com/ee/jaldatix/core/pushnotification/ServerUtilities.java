package com.ee.jaldatix.core.pushnotification;

import android.content.Context;
import android.util.Log;

import com.ee.jaldatix.core.utility.InternetUtility;
import com.google.android.gcm.GCMRegistrar;

import java.net.URLEncoder;

/**
 * Tells the store server the device's push registration. serverUrl is the device registration
 * URL (Register.ashx, which already names the app and the device); the push id is added as the
 * PushId parameter, and Unregister=1 removes it again. Runs the request on the calling thread,
 * so it must not be called on the UI thread.
 */
public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";

	private ServerUtilities() {
	}

	/**
	 * Registers the push id with the server; true when the server accepted it.
	 */
	public static boolean register(Context context, String regId, String appId, String serverUrl) {
		Log.i(TAG, "registering device (regId = " + regId + ", app = " + appId + ")");
		if (send(serverUrl, regId, false)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
			return true;
		}
		return false;
	}

	/**
	 * Removes the push id from the server. The device counts as unregistered there either way.
	 */
	public static void unregister(Context context, String regId, String serverUrl) {
		Log.i(TAG, "unregistering device (regId = " + regId + ")");
		send(serverUrl, regId, true);
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	private static boolean send(String serverUrl, String regId, boolean unregister) {
		if (serverUrl == null || serverUrl.length() == 0 || regId == null || regId.length() == 0) {
			return false;
		}
		try {
			String url = serverUrl + "&PushId=" + URLEncoder.encode(regId, "UTF-8") + (unregister ? "&Unregister=1" : "");
			return InternetUtility.getServerResponse(url) != null;
		} catch (Exception e) {
			Log.e(TAG, "push registration request failed", e);
			return false;
		}
	}
}
