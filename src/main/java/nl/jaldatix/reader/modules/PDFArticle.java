/*
 * Text view that opens a linked article when double tapped. setPageModules keeps the type 16
 * modules of a page, and initModule binds the module, context and overlay and installs the touch
 * listener; setEdition must be called before a tap so the article can be looked up. A double tap
 * parses the module content as an article id, shows a non-cancelable spinner and sends an ordered
 * broadcast whose final receiver dismisses the spinner and re-enables input.
 */
package nl.jaldatix.reader.modules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import nl.jaldatix.reader.magazine.Article;
import nl.jaldatix.reader.magazine.Edition;
import nl.jaldatix.reader.magazine.Module;
import nl.jaldatix.reader.views.OverlayView;
import nl.jaldatix.tagmanager.TagManagerUtil;

public class PDFArticle extends TextView {
	private static final int TAP_DELAY = 8000;
	private static final int DOUBLE_TAP_THRESHOLD = 500;
	
	private ProgressDialog mProgress;
	
	private Edition mEdition;
	private ArrayList<Module> mModules;
	private Module mModule;
	private Context mContext;
	private OverlayView mParentOverlay;
	private long mLastTouchDown = 0;
	/**
	 * Set while an article is opening, so further double taps do nothing until the broadcast's
	 * result receiver clears it.
	 */
	private boolean mBlockInput = false;
	
	public PDFArticle(Context context) {
        super(context);
    }
	
	public PDFArticle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setEdition(Edition edition) {
		mEdition = edition;
	}
	
	/**
	 * Builds a fresh list, so repeated calls replace the previous modules rather than adding to
	 * them.
	 */
	public void setPageModules(ArrayList<Module> modules) {
		mModules = new ArrayList<Module>();
		for (Module module : modules) {
			if (module.ModuleType == 16) {
				mModules.add(module);
			}
		}
		
	}
	
	public void initModule(Module module, Context context, OverlayView pageViewParent) {
		mModule 		= module;
		mContext 		= context;
		mParentOverlay 	= pageViewParent;
		// The gray background is used only when an overlay is given; otherwise the module id is
		// logged.
		if (mParentOverlay != null) setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
		else Log.d("EELCOOVERLAY", "OVERLAY NULL " + mModule.ID);
		setOnTouchListener(onTouchListener);
	}
	
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent me) {
			boolean didDoubleTap = false;
			int action = me.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				long currentTime = System.currentTimeMillis();
				// A down within 500 ms of the recorded down counts as a double tap. Example: downs
				// at 1000 and 1300 ms give 1500 > 1300, a double tap; the second down does not
				// move the recorded time, so a third quick down also counts.
				if ((mLastTouchDown + DOUBLE_TAP_THRESHOLD) > currentTime) {
					didDoubleTap = true;
				}
				else {
					mLastTouchDown = currentTime;
				}
			}
			if (didDoubleTap && !mBlockInput) {
				mBlockInput = true;
				// Content must be a decimal article id; Long.parseLong throws
				// NumberFormatException otherwise.
				Long articleId = Long.parseLong(mModule.Content);
				Article article = mEdition.getArticleById(articleId);

				if (article != null) {
					mProgress = new ProgressDialog(mContext);
					mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgress.setMessage("Loading");
					mProgress.setCancelable(false);
					mProgress.show();
					// TAG MANAGER
					TagManagerUtil.pushButton(mContext, "readeropenarticleButton", article.Title);
					Intent broadcastIntent = new Intent();
					broadcastIntent.putExtra("clicked_article", article);
					broadcastIntent.putExtra("clicked_package", mContext.getPackageName());
					broadcastIntent.setAction("intent.action.SHOW_ARTICLE_DETAIL");
					
					// The result receiver of an ordered broadcast runs after all other receivers,
					// so the spinner stays up until the article broadcast has gone through every
					// receiver.
					mContext.sendOrderedBroadcast(
						broadcastIntent, 
						null,
		                new BroadcastReceiver() {
		                    @Override
		                    public void onReceive(Context context, Intent intent) {
		                    	mProgress.dismiss();
		                    	mBlockInput = false;
							}
		                },
		                null, 
		                Activity.RESULT_OK, 
		                null, 
		                null
		            );
				}
			}
			// Returning false leaves the event unconsumed, so the view's normal touch handling
			// still runs.
			return false;
		}
	};
	 
		/**
		 * Opens the same article through a plain broadcast, with no spinner and no input blocking.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long articleId = Long.parseLong(mModule.Content);
				Article article = mEdition.getArticleById(articleId);
				
				if (article != null) {
					// TAGmanager
					TagManagerUtil.pushButton(mContext, "readeropenarticleButton", article.Title);
					Intent broadcastIntent = new Intent();
						broadcastIntent.putExtra("clicked_article", article);
						broadcastIntent.putExtra("clicked_package", mContext.getPackageName());
						broadcastIntent.setAction("intent.action.SHOW_ARTICLE_DETAIL");
					mContext.sendBroadcast(broadcastIntent);
				}
			}
		};
}
