/*
 * Handles GCM callbacks for the push setup that PushController saves in the default shared
 * preferences. On registration it sends the GCM ID, app ID and server ID to the app server through
 * ServerUtilities, and retries on failure. On unregistration it tells the server only when
 * GCMRegistrar marks the device as registered there. Each incoming message becomes a broadcast
 * with PushController.INTENT_ACTION, carrying the message text, the title and the stored app ID.
 */
package com.ee.jaldatix.core.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService  {

	private static final String TAG = "GCMIntentService";

    /**
     * Counts the first attempt in onRegistered as well. With 3, the retries are scheduled with
     * attempt 1 and attempt 2, and the call with attempt 3 only logs, so the server is asked at
     * most three times.
     */
    private static final int MAX_ATTEMPTS = 3;

    @Override
    protected void onRegistered(Context context, String regId) {

    	Log.i(TAG, "Device registered: regId = " + regId);
    	
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	// The empty-string defaults mean that an unset preference is sent to the server as "".
    	String appID = sp.getString(PushController.PREF_APP_ID, "");
    	String serverID = sp.getString(PushController.PREF_SERVER_ID, "");
    	
        // A retry chain starts only when this first server call returns false.
        boolean registered = ServerUtilities.register(context, regId, appID, serverID);
        if (!registered) {
            retryRegistering(context, regId, appID, serverID, 1);
        }
        
    }

    /**
     * 
     * Schedules another registration attempt after a short delay,
     * up to MAX_ATTEMPTS attempts.
     * 
     * @param context
     * @param regId
     * @param appID
     * @param serverID
     * @param attempt
     */
    private void retryRegistering(final Context context, final String regId, final String appID, final String serverID, final int attempt)
    {
    	
    	// Trace: a failure in onRegistered gives retry(1), which schedules the second try. If that
    	// fails, retry(2) schedules the third. If that fails too, retry(3) fails the check and
    	// gives up.
    	if (attempt < MAX_ATTEMPTS) {
    		
            Log.v(TAG, "Registration failed ("+attempt+"x), trying again!");
            
    		// The blocking server call runs on this thread. On failure it recurses with attempt+1,
    		// which posts the next delayed start back to the main Looper.
    		final Thread delayedThread = new Thread() {
    			public void run() {
    				if (!ServerUtilities.register(context, regId, appID, serverID)) {
    					retryRegistering(context, regId, appID, serverID, attempt+1);
    				}
    			}
    		};
    		
    		// The service's own Looper quits once the intent is handled, so the delay runs on the
    		// main Looper, which then starts the attempt on its own thread, off the UI thread.
    		Handler handler = new Handler(Looper.getMainLooper());
    		// The wait between attempts is a fixed 1000 ms and does not grow.
    		handler.postDelayed(new Runnable() {
    			public void run() {
    				delayedThread.start();
    			}
    		}, 1000);
    		
    	} else {
            Log.v(TAG, "Max Registration failed ("+attempt+"x), never trying again!");
        }
    }
    
    @Override
    protected void onUnregistered(Context context, String regId) {
    	
        Log.i(TAG, "Device unregistered");
        
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	String serverID = sp.getString(PushController.PREF_SERVER_ID, "");
        
        // A false flag here means server registration never succeeded, so the server has nothing
        // to remove.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            ServerUtilities.unregister(context, regId, serverID);
        } else {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }
    
    @Override
    protected void onMessage(Context context, Intent intent) {
    	
    	Log.i(TAG, "Received message");

		// This fallback text is kept when the matching extra is absent.
		String message = "From GCM: new message received!";
		String title = "";
		
		Log.d(TAG, "MESSAGE RECEIVED ("+message+") : " + intent.getExtras().toString());
		
		String OneSignal_Extra = "custom";
		// Messages with a "custom" extra read the "alert" and "title" keys. Other messages read
		// only "message", so their title stays "".
		if (intent.hasExtra(OneSignal_Extra)) {
			
			if(intent.hasExtra("alert"))
				message = intent.getStringExtra("alert");
			if(intent.hasExtra("title"))
				title = intent.getStringExtra("title");
		}
		else {
			if(intent.hasExtra("message"))
				message = intent.getStringExtra("message");
		}
		

		// start the intent for the app to receive
		callIntent(context, PushController.RECEIVE_SUCCESS, message, title);

    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    	
		super.onDeletedMessages(context, total);
        
    }

    @Override
    protected void onError(Context context, String errorId) {
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	
		return super.onRecoverableError(context, errorId);
		
    }
    

	
	/**
	 * The type extra is taken from PushController.RECEIVE_SUCCESS. The app ID is read again from
	 * preferences, so receivers can match the message to the configured app.
	 */
	private void callIntent(Context context, int receiveSuccess, String message, String title) {

    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	String appID = sp.getString(PushController.PREF_APP_ID, "");
		
		Intent intent = new Intent();
		intent.setAction(PushController.INTENT_ACTION);
		intent.putExtra(PushController.EXTRA_TYPE, PushController.RECEIVE_SUCCESS);
		intent.putExtra(PushController.EXTRA_MESSAGE, message);
		intent.putExtra(PushController.EXTRA_TITLE, title);
		intent.putExtra(PushController.EXTRA_APPID, appID);
		context.sendBroadcast(intent);
		
	}
	
}
