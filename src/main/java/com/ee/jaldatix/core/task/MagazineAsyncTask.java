/*
 * Fetches the server response for one store key by appending the key to the given API URL, off the
 * UI thread, and passes it to the listener on the UI thread. Exceptions are printed and give null.
 * The class does not override onCancelled, so a cancelled task does not call the listener.
 */
package com.ee.jaldatix.core.task;

import android.os.AsyncTask;

import com.ee.jaldatix.core.utility.InternetUtility;

public class MagazineAsyncTask extends AsyncTask<Void, Integer, String> {

    public interface OnAsyncTaskComplete {
        void onTaskComplete(final String data);
    }

    private OnAsyncTaskComplete mListener;
    private String magazinesUrl;
    private String storeKey;

    public MagazineAsyncTask(final OnAsyncTaskComplete listener, String magazinesApiUrl , final String magazineStoreKey) {
        this.mListener = listener;
        magazinesUrl = magazinesApiUrl;
        storeKey = magazineStoreKey;
    }

    @Override
    protected String doInBackground(Void... args) {

        String result = null;

        try {
        	// Plain concatenation, so magazinesUrl must end exactly where the key begins, e.g.
        	// ".../magazines/" + "abc".
        	String url = magazinesUrl + storeKey;
            result = InternetUtility.getServerResponse(url);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is null whenever getServerResponse threw, so the listener must accept null.
        return result;
    } // end background

  

    @Override
    protected void onPostExecute(final String result) {

        super.onPostExecute(result);
        mListener.onTaskComplete(result);
    } // end postEx

  
} // end class
