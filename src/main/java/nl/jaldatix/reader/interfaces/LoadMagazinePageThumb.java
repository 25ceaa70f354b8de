/*
 * Loads one page thumbnail of an edition off the UI thread and hands the bitmap to a listener.
 * Call setOnMagazinePageThumbLoadListener first, then handleRequest, which stores the page number
 * before starting the task; doInBackground reads the context and page from these fields, and
 * onPostExecute delivers the result on the UI thread.
 */
package nl.jaldatix.reader.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import nl.jaldatix.reader.magazine.Edition;

public class LoadMagazinePageThumb extends AsyncTask<Edition, Integer, Bitmap> {
	private OnMagazinePageThumbLoadListener mListener;
	private Context mContext;
	private int mPageNum;
	
	public void setOnMagazinePageThumbLoadListener(Context context, OnMagazinePageThumbLoadListener listener) {
        mListener = listener;
        mContext = context;
    }
	public void handleRequest(Edition magazine, int pageNum) {
		mPageNum = pageNum;
	    // The thread pool executor lets several thumbnail tasks run in parallel; an AsyncTask
	    // instance can run only once, so each request needs a new one.
	    this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazine);
	}
	
	@Override
	protected Bitmap doInBackground(Edition ... magazines) {
		return magazines[0].getMagazinePageThumb(mContext, mPageNum);
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);

	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onComplete(result);
		}
	}
	
	public interface OnMagazinePageThumbLoadListener {
        public void onComplete(Bitmap bitmap);
    }
}
