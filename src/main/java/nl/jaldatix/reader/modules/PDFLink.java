/*
 * Text view that carries out a module's action when double tapped. The module content has the form
 * /Action/Kind/param, and the kind picks what happens: go to a page or toggle media through the
 * parent overlay, show a redirect target in a web view dialog, open a map location, control the
 * media player, or start animations on the overlay. initModule must run before touch events
 * arrive, since the listener reads the module and overlay it stores.
 */
package nl.jaldatix.reader.modules;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.jaldatix.emagazine2.reader.R;
import nl.jaldatix.reader.magazine.Module;
import nl.jaldatix.reader.views.OverlayView;

public class PDFLink extends TextView {
    private static final int DOUBLE_TAP_THRESHOLD = 400;
    
    private Context mContext;
    private Module mModule;
    private OverlayView mParentOverlay;
    private long mLastTouchDown = 0;

    private static final boolean mOpenLinksUsingBrowser = false;
    
    public PDFLink(Context context) {
    	super(context);
    }
    public PDFLink(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void initModule(Module module, Context context, OverlayView pageViewParent) {
        mModule        = module;
        mContext    = context;
        mParentOverlay = pageViewParent;
        setOnTouchListener(onTouchListener);
    }
    
    /**
     * Web view whose measured height, when below maxHeightPixels, is replaced by minHeightPixels;
     * for example a measured 80 px becomes 400 px.
     */
    public class CustomWebView extends WebView {
            private int maxHeightPixels = 100;
            private int minHeightPixels = 400;

            public CustomWebView(Context context) {
                    super(context);
            }

            public CustomWebView(Context context, AttributeSet attrs) {
                    super(context, attrs);
            }

            public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
                    super(context, attrs, defStyle);
            }

            public CustomWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
                    super(context, attrs, defStyle, privateBrowsing);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                if (this.getMeasuredHeight() < maxHeightPixels) 
                        setMeasuredDimension(this.getMeasuredWidth(), minHeightPixels);
            }
    }
    
    
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent me) {
			boolean didDoubleTap = false;
			int action = me.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				long currentTime = System.currentTimeMillis();
				// A second down within 400 ms of the recorded one is a double tap; a double tap
				// does not move the recorded time.
				if ((mLastTouchDown + DOUBLE_TAP_THRESHOLD) > currentTime) {
					didDoubleTap = true;
				}
				else {
					mLastTouchDown = currentTime;
				}
			}
			if (didDoubleTap) {
						
				// Removes every /Action/Word/ segment, case-insensitively, leaving the parameter;
				// for example /Action/Page/12 gives 12.
				final String param = mModule.Content.replaceAll("(?i)/Action/([A-Z]*)([a-z]*)/", "");

				if (mModule.Content.contains("/Action/Page/")) {
					// TestPlay is a special page parameter that toggles the overlay's media player
					// instead of changing page.
					if (param.equals("TestPlay")) {
						mParentOverlay.playMediaPlayer();
					}
					else {
						int page;
						page = Integer.parseInt(param);
						// Content pages count from 1 while gotoPage takes a 0-based index, so
						// /Action/Page/12 goes to index 11; a non-numeric parameter throws
						// NumberFormatException.
						mParentOverlay.gotoPage(page-1);
					}
				} 
				else if (mModule.Content.contains("/Action/Redirect/")) {
					
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					// frameHTML chooses between wrapping the target in an iframe page sized below
					// and loading the target URL directly.
					boolean frameHTML = param.contains("vimeo.com");
					
					WebView webView = new WebView(mContext);
					 WebSettings webSettings = webView.getSettings();
					 webSettings.setJavaScriptEnabled(true);
					 webSettings.setDomStorageEnabled(true);
					 
					 if(!frameHTML) {
						 webSettings.setLoadWithOverviewMode(true);
						 webSettings.setUseWideViewPort(true);
						 webSettings.setSupportZoom(true);
					     // Followed links load inside this web view instead of being handed to
					     // another app.
					     webView.setWebViewClient(new WebViewClient() {
					         @Override
					       public boolean shouldOverrideUrlLoading(WebView view, String url) {
					           view.loadUrl(url);
					           return true;
					       }
					   });
					 }
					 
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);				 
					webView.setLayoutParams(params);
					
					// The negative button opens the target in an external viewer; when no app can
					// handle it the exception is caught and only printed.
					alert.setNegativeButton(mContext.getResources().getString(R.string.open_in_browser),
							  new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int id) {
							    	Log.d("URL", "clicked the button! " + param);
							    	
							    	
							    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(param));
							    	try {
							    	mContext.startActivity(browserIntent);	
							    	}catch (ActivityNotFoundException e) {
										e.printStackTrace();
							    	}
							    }
							  });
					// The close button needs no code, since an alert dialog dismisses itself when
					// a button is pressed.
					alert.setPositiveButton(mContext.getResources().getString(R.string.generic_alert_close),
							  new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int id) {
							    }
							  });					
					
					if(frameHTML) {
						DisplayMetrics dm = mContext.getResources().getDisplayMetrics();			    
						int width = dm.widthPixels;
						int height = dm.heightPixels;
					
					    boolean landscape;
						if(width > height) {
							landscape = true;
						}else{
							landscape = false;
						}
					
						// The iframe width is a fraction of the screen width that shrinks on
						// larger screens, and the height keeps a 16:9 ratio. Example: landscape
						// 1920 wide gives scale 0.2, width 384, height 216; portrait 800 wide
						// keeps 0.75, giving 600 by 337.
						float scale = 0.75f;
						
						if(landscape) { 
							if(width > 1000) {
								scale = 0.4f;
							}
							if(width > 1600) {
								scale = 0.2f;
							}
							
						}else{							
							if(width > 1000) {
								scale = 0.25f;
							}						
						}
					
						width =  (int)(scale * width);
										
						height = (int)(width * 0.5625);
					 
						String html = "<html><head><style>html,body{background:#000000; margin:0; padding:0;text-align:center;}</style></head>" +
							"<body>" +
							"<iframe src=\"" + TextUtils.htmlEncode(param) + "\" width=\"" + width + "\" height=\"" + height + "\" frameborder=\"0\" webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe>" +
							"</body></html>";
					
						webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
					}else{
						webView.loadUrl(param);
					}
			 
					alert.setView(webView);
					AlertDialog dialog = alert.show();
					// A fresh LayoutParams replaces the whole window attribute set: full size for
					// a directly loaded page, wrap content for the iframe.
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					if(!frameHTML) {									
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height = WindowManager.LayoutParams.MATCH_PARENT;
					}
					else {
						lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					}
					
					Window window = dialog.getWindow(); 
					window.setAttributes(lp);
					
				} 
				else if (mModule.Content.contains("/Action/Maps/")) {
					
					Log.d("Click", "map: " + param);
					
					// The parameter must be latitude,longitude,label; fewer than three parts
					// throws ArrayIndexOutOfBoundsException. Example: 52.1,4.3,Label gives
					// geo:52.1,4.3?q=52.1,4.3(Label)&z=4.
					String [] mapelements = param.split(",");
					
					
					String uri = "geo:"+mapelements[0]+","+mapelements[1];
					uri += "?q="+mapelements[0]+","+mapelements[1]+"("+mapelements[2]+")";
					uri += "&z=4";
					
					mContext.startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
							Uri.parse(uri)));
					
				} 
				else if (mModule.Content.contains("/Action/Player/")) {
						
					// Toggle flips the player, while Play and Stop force it on or off; any other
					// value does nothing.
					if (param.equals("Toggle")) {
						mParentOverlay.playMediaPlayer();
					} 
					else if (param.equals("Play")) {
						mParentOverlay.playMediaPlayer(true);
					} 
					else if (param.equals("Stop")) {
						mParentOverlay.playMediaPlayer(false);
					}
						
				}
				else if (mModule.Content.contains("/Action/StartAnimation/")) {
					// The parameter must be an integer; it is passed to the overlay's checkViews.
					mParentOverlay.checkViews(Integer.parseInt(param));
				}
			}
			// The touch is never consumed, whatever action ran.
			return false;
		}
	};
}
