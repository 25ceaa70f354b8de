/*
 * Fetches the response for one URL through InternetUtility on a background thread and hands it to
 * the listener on the UI thread. A fetch that throws is printed and yields null, and cancellation
 * also reports null, so the listener must treat null as "no data".
 */
package com.ee.jaldatix.core.task;

import android.os.AsyncTask;

import com.ee.jaldatix.core.utility.InternetUtility;

public class CommonAsyncTask extends AsyncTask<Void, Integer, String> {

    public interface OnAsyncTaskComplete {
        void onTaskComplete(final String data);
    }

    private OnAsyncTaskComplete mListener;
    private String apiUrl;

    public CommonAsyncTask(final String url, final OnAsyncTaskComplete listener) {
        this.mListener = listener;
        this.apiUrl = url;
    }

    @Override
    protected String doInBackground(Void... args) {

        String result = null;

        try {

            result = InternetUtility.getServerResponse(apiUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    } // end background

  

    @Override
    protected void onPostExecute(final String result) {

        super.onPostExecute(result);
        // The listener is called without a null check, so a non-null listener is required.
        mListener.onTaskComplete(result);
    } // end postEx

    
  

    @Override
    protected void onCancelled() {

        mListener.onTaskComplete(null);
        super.onCancelled();
    } // end cancel

} // end class
