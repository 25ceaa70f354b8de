/*
 * Image view that shows a video thumbnail and opens the video in DialogVideoActivity when double
 * tapped. initModule shows a placeholder, extracts the video id from the module content, builds
 * the thumbnail URL and starts an ImageLoader, which downloads the image on a background thread
 * and sets it as the view's background on the UI thread. Touches do nothing while the view is
 * fully transparent.
 */
package nl.jaldatix.reader.modules;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

import nl.jaldatix.emagazine2.reader.R;
import nl.jaldatix.reader.DialogVideoActivity;
import nl.jaldatix.reader.magazine.Module;
import nl.jaldatix.reader.views.OverlayView;

public class PDFVideoPlayer extends ImageView {
	private static final int DOUBLE_TAP_THRESHOLD = 400;
	private Context mContext;

	private Module mModule;
	private OverlayView mParentOverlay;
	private long mLastTouchDown = 0;

	public PDFVideoPlayer(Context context) {
		super(context);
	}

	public PDFVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	String img_url;
	public void initModule(Module module, Context context, OverlayView pageViewParent) {
		mModule = module;
		mContext = context;
		mParentOverlay = pageViewParent;
		setImageResource( R.drawable.youtube_play_placeholder );
		setScaleType( ScaleType.CENTER_INSIDE );
		
		
		String videoId = getYoutubeIdFromURL(mModule.Content);
		 img_url = "http://img.youtube.com/vi/"+videoId+"/0.jpg";
		
		ImageLoader loader = new ImageLoader(mContext,img_url);
		loader.execute();		
		
		setOnTouchListener(onTouchListener);
	}
	
	
private static String getYoutubeIdFromURL(String url)
{
	// The lookbehind matches the text after watch?v=, /videos/, /v/ or embed/ and runs up to the
	// first #, & or ?. Example: watch?v=abc123&t=5 yields abc123; without a match the method
	// returns null.
	String pattern = "(?<=watch\\?v=|/videos/|/v/|embed\\/)[^#\\&\\?]*";
    Pattern compiledPattern = Pattern.compile(pattern);
    Matcher matcher = compiledPattern.matcher(url);
    if(matcher.find()){
        return matcher.group();
    }else {
        return null;
    }
}

private Bitmap downloadBitmap(String url) {
	InputStream in = null;
	try {
		in = new URL(url).openStream();
		// decodeStream returns null when the data is not a decodable image; the finally block
		// closes the stream on every path, and closeQuietly accepts null.
		return BitmapFactory.decodeStream(in);
	} catch (IOException e) {
		Log.e("PDFVideoPlayer", "no preview " + url, e);
		return null;
	} finally {
		IOUtils.closeQuietly(in);
	}
}

public class ImageLoader extends AsyncTask<Void, Void, Bitmap> {
		
	private String mUrl;
	
    ImageLoader(Context context, String url){
      mUrl = url;	
	 
    }
    
    @Override
    protected void onPreExecute() {
     
    }
    
    @Override
    protected Bitmap doInBackground(Void... params) {
     
        
        return downloadBitmap(mUrl);
    }
    
    @Override
    protected void onPostExecute(Bitmap result) {  
        
        if(result!=null) {
             // The thumbnail becomes the background, so the placeholder image resource is still
             // drawn on top of it.
             BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), result);
            setBackgroundDrawable(drawable);
        }
       
    }    
}
 
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent me) {

			// Only a view with alpha above zero reacts to taps.
			if (getAlpha() > 0) {
				boolean didDoubleTap = false;
				int action = me.getAction();
				Log.e("test", String.valueOf(action));
				if (action == MotionEvent.ACTION_DOWN) {
					long currentTime = System.currentTimeMillis();
					// The same 400 ms rule as the link module: a second down inside the window
					// opens the video, and a first down only records its time.
					if ((mLastTouchDown + DOUBLE_TAP_THRESHOLD) > currentTime) {
						didDoubleTap = true;
					} else {
						mLastTouchDown = currentTime;
					}
				}
				if (didDoubleTap) {
	
					Intent intent = new Intent(mContext, DialogVideoActivity.class);
						// The full module content, not the extracted id, goes to the activity
						// under the key URL.
						intent.putExtra("URL", mModule.Content);
						mContext.startActivity(intent);	 
				}
			}
			return false;
		}
	};

}
