/*
 * Background service started by Magazine.startLoadingStoreMagazines that fetches one store's
 * magazine list and replies through the caller's Messenger. onHandleIntent reads the URL, the
 * last-store flag and the Messenger from the intent extras and downloads the response.
 * showMagazineResults then parses it and sends a Message whose bundle carries the URL, the flag
 * and the list. As an IntentService it handles intents one at a time on a worker thread, so the
 * fields set for one intent are still current when its results are sent.
 */
package com.ee.jaldatix.core.dto.magazine;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ee.jaldatix.core.utility.InternetUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

public class MagazineService extends IntentService {
	String magazineUrl;
	public static String magazineStoreKey;
	Bundle magazineBundle;
	Messenger messenger;
	private boolean isLastStore = false;

	public MagazineService() {
		super("MagazineService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		Bundle bundle = workIntent.getExtras();
		if (bundle != null) {
		    // With no extras the field keeps whatever value it had before.
		    messenger = (Messenger) bundle.get("magazineHandler");
		}
		
		magazineUrl = workIntent
				.getStringExtra("magazineUrl");
		// Defaults to false when the caller did not set the flag.
		isLastStore = workIntent.getBooleanExtra("magazineLastStore", false);
		String response = "";
		
		try {
			//getting magazines
			response = InternetUtility
					.getServerResponse(magazineUrl);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed fetch leaves the response empty, which parses to no list, so the caller still
		// gets this store's reply and its last-store flag.
		showMagazineResults(response);
	}

	private void showMagazineResults(String response) {
		magazineBundle=new Bundle();
		try {
			List<MagazineDetailDto> magazines = Magazine
					.parseMagazineDetailData(response);
			


			// Taken from the shared message pool rather than allocated.
			Message msg = Message.obtain();
			magazineBundle
				.putString("magazineUrl", magazineUrl);
			magazineBundle.putBoolean("magazineLastStore", isLastStore);
			// The list may be null. When present, Gson builds it as an ArrayList, which is
			// Serializable.
			magazineBundle.putSerializable("magazineList",
					     (Serializable) magazines);
			msg.setData(magazineBundle);
			try{
				// Without a Messenger the result is dropped silently.
				if (messenger != null)
					messenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}			
		    
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
