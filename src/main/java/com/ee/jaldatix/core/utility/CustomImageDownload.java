/*
 * Loads a bitmap for an image URL through a file cache in the app folder and hands it to a
 * callback. When online, a pooled AsyncTask downloads the file if it is missing or more than a day
 * old, then decodes the cached path. When offline, the cached file is decoded directly. The
 * callback is called only when decoding gives a bitmap. A missing file, a failed decode or an
 * OutOfMemoryError produce no callback.
 */
package com.ee.jaldatix.core.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.task.AsyncBitmapCallback;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;

public class CustomImageDownload {

    private String _url;
    private AsyncBitmapCallback _cb;

    /**
     * The URL and callback are kept in fields that getLocalFilename and the task read later. A
     * second call before the first task finishes changes the path and the callback that the first
     * task uses.
     */
    public void Download(String url, boolean hasInternet, final AsyncBitmapCallback cb) {

        this._cb = cb;
        this._url = url;

        if (hasInternet) {
        	
            RetreiveImageTask getImage = new RetreiveImageTask();
            
            // The thread-pool executor lets several images load in parallel instead of queuing on
            // AsyncTask's serial default.
            getImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            
        } else {
            // In the offline path the callback runs synchronously on the calling thread.
            doCallBack();
        }

    }
    
    private String getLocalFilename()
    {
        String name = FilenameUtils.getBaseName(_url);
        String ext = FilenameUtils.getExtension(_url);
        
        // Example: ".../img/cover.jpg" maps to app folder + "cover.jpg". Two URLs with the same
        // file name therefore share one cache file.
        return CoreConstant.getAppFolder() + name + "." + ext;
    }

    private void doCallBack()
    {
    	Bitmap bitmap = null;
    	String imgPath = getLocalFilename();
    	
        try{
        	
        	final File file = new File(imgPath);
        	
          if (file.exists())
     	  {	  
        	  final BitmapFactory.Options options = new BitmapFactory.Options();      	  
        	  bitmap = BitmapFactory.decodeFile(imgPath, options);	
        	  
        	  if(bitmap != null)
        	  {
        		  _cb.onComplete(bitmap);
        	  }
        	  
     	  } else {
     		  Log.e("Out of Memory", "FILE NO EXIST: " + imgPath );
     	  }
   
        }
        catch (OutOfMemoryError e) {
        	Log.e("Out of Memory", "Just went out of memory for: " + imgPath );
        }
    }
    
    class RetreiveImageTask  extends AsyncTask<String,Void,Bitmap>{
    	private Exception exception;
    	
    	@Override
        protected Bitmap doInBackground(String... urls) {

    		String url = urls[0];
    		String folder = CoreConstant.getAppFolder();    		
    		String imgPath;
            Bitmap bmp = null;
            
            // download file to local storage
            
            // get local filename
            imgPath = getLocalFilename();

            // check if already downloaded
            final File file = new File(imgPath);
            

            if (!file.exists()) {
              
              // doesn't exist, download
            	InternetUtility.downloadToFile(url, folder);
            	
              } else {
            	  
            	  final Date lastModDate = new Date(file.lastModified());
                  final Calendar cal = Calendar.getInstance();
                  // A file last modified more than 24 hours before now is fetched again. A newer
                  // file is reused.
                  cal.add(Calendar.DAY_OF_YEAR, -1); // one day ago
                  final Date checkDate = cal.getTime();

                  if ( lastModDate.before(checkDate) ) {
                      
                  	// older than a day, download anew
                  	InternetUtility.downloadToFile(url, folder);

                  }
              }
            	
              // get file as bitmap
            try {
            	
              final BitmapFactory.Options options = new BitmapFactory.Options();  
              
              // Decoding runs whatever the download did, so it may read the previous copy, or give
              // null if no file exists.
              bmp = BitmapFactory.decodeFile(imgPath, options);

            } catch (OutOfMemoryError e) {
              Log.e("Out of Memory", "Just went out of memory for: " + imgPath );
            }
        
            // will either return a bitmap or null
            return bmp;
        	
    	}
    	
 
    	@Override
        protected void onPostExecute(Bitmap bmp) {
            // A null bitmap from a missing file, a failed decode or out-of-memory is dropped
            // without notifying the callback.
            if(bmp != null) {
            	if(_cb != null)
                _cb.onComplete(bmp);
            }
        }
    }

}
