package com.ee.jaldatix.core.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ee.jaldatix.core.utility.CommonUtility;
import com.google.android.gcm.GCMRegistrar;

/**
 * A Controller for handling native GCM Push Notifications
 */
public class PushController {
	
	public static final String INTENT_ACTION = "nl.jaldatix.push.RECEIVED_MESSAGE";
	
	public static final String PREF_INTENT_ACTION = "iaction";
	public static final String PREF_APP_ID = "appid";
	public static final String PREF_SERVER_ID = "serverid";
	public static final String PREF_SENDER_ID = "senderid";
	
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_APPID = "appid";
	
	public static final int RECEIVE_SUCCESS = 1;
	public static final int RECEIVE_DELETED = 2;
	public static final int RECEIVE_ERROR = 3;
	
	/**
	 * Holds the server registration task while it runs. onPostExecute clears it.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;

	private Context context = null;
	private String appID = null;
    private String senderID = null;
    private String serverURL = null;
    private String intentAction = null;

    /**
     * The setters must be called before registerWithServer, which copies their current values into
     * preferences.
     */
    public PushController(Context mContext){
    	context=mContext;
    }

    public void setAppID(String appId){
    	appID = appId;
    }

    public void setSenderID(String senderId){
    	senderID = senderId;
    }

    public void setServerURL(String serverUrl){
    	serverURL = serverUrl;
    }

    public void registerWithServer(){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor prefsEditor = prefs.edit();
    	
    	// Saved first so that GCMIntentService can read these when GCM delivers its registration
    	// callback. A null value removes the key, and the service then reads an empty string.
    	prefsEditor.putString(PREF_APP_ID, appID);
    	prefsEditor.putString(PREF_SENDER_ID, senderID);
    	prefsEditor.putString(PREF_SERVER_ID, serverURL);
    	prefsEditor.putString(PREF_INTENT_ACTION, INTENT_ACTION);
    	// commit() writes synchronously, so the values are stored before any registration starts.
    	prefsEditor.commit();

        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(context);
        
        // Get GCM registration id
        final String regId = GCMRegistrar.getRegistrationId(context);
        
        // An empty regId means GCM holds no registration for this app. GCMRegistrar.register
        // answers asynchronously through GCMIntentService.onRegistered.
        Log.i("", "PushC: regId = " + regId);
        
        // Check if regid already presents
        if (regId.equals("")) {
        
            // Registration is not present, register now with GCM 
            GCMRegistrar.register(context, senderID);
            
        } else {
        	
            // Device is already registered on GCM, register with the server again.
            GCMRegistrar.isRegisteredOnServer(context);

            // Try to register again, but not on the UI thread.
            // The server call runs off the UI thread. The GCM registration is kept only if the
            // server accepts it.
            mRegisterTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                			
                    boolean registered = ServerUtilities.register(context, regId, appID, serverURL);
                    
                    if (!registered)
                    {
                        // At this point all attempts to register with the app
                        // server failed, so we need to unregister the device
                        // from GCM - the app will try to register again when
                        // it is restarted. Note that GCM will send an
                        // unregistered callback upon completion, but
                        // GCMIntentService.onUnregistered() will ignore it.
                        GCMRegistrar.unregister(context);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // This runs on the UI thread after the background work, so a non-null
                    // mRegisterTask means a registration is still running.
                    mRegisterTask = null;
                    CommonUtility.showLog("Push Notificatio Resp:::"+result);
                }

            };
            mRegisterTask.execute(null, null, null);
    	
        }
        
	}
	
}
