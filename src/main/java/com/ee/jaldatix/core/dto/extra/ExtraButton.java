/*
 * Builds a styled Android button whose click either opens an app-store listing or shows a web page
 * inside a dialog. The constructor stores the context, activity, type, label and action.
 * createButton applies dimension, colour and drawable resources, attaches the listener from
 * ListenToClick, and returns the button for the caller to add to a layout. On click the listener
 * branches on buttonType: MARKET treats buttonAction as a package id and URL treats it as a web
 * address. The dialog is built on the activity, while store intents are started from the context.
 */
package com.ee.jaldatix.core.dto.extra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ee.jaldatix.core.R;

public class ExtraButton {
	public Activity _activity;
	public Context _context;
	public ButtonType buttonType;
	public String buttonText;
	/**
	 * Its meaning depends on buttonType: a package id for MARKET, a full address for URL.
	 */
	public String buttonAction;
	
	public ExtraButton(Context context, Activity activity, ButtonType type, String text, String action) {
		_context = context;
		_activity = activity;
		buttonType = type;
		buttonText = text;
		buttonAction = action;
	}

	public Button createButton() {
		Button createdButton;
		createdButton = new Button(_context);
		
		//styling button
		int paddingSize = (int) _context.getResources().getDimension(R.dimen.extra_button_padding);
		// Applied to both the left and right margins below.
		int marginSize = (int) _context.getResources().getDimension(R.dimen.extra_button_leftmargin);
		createdButton.setText(this.buttonText);
		createdButton.setTextColor(_context.getResources().getColor(R.color.magazineButtonTextStyle_textcolor));
		// getDimension already returns pixels, so the size is passed as PX; a scaled unit such as
		// SP would scale it a second time.
		createdButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, _context.getResources().getDimension(R.dimen.normal_text));
		createdButton.setGravity(Gravity.CENTER);
		createdButton.setAllCaps(true);
		createdButton.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
		createdButton.setBackgroundResource(R.drawable.extra_button_bg);

		// Width is fixed by a dimension resource so all extra buttons line up, and height wraps
		// the text.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) _context.getResources().getDimension(R.dimen.extra_button_width),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		params.setMargins(marginSize, 0, marginSize, 0);
		
		createdButton.setLayoutParams(params);
		//end styling

		createdButton.setOnClickListener(ListenToClick());
		
		return createdButton;
	}
	public static enum ButtonType {
		MARKET,
		URL
	}
	
	/**
	 * buttonType is read when the click happens, not when the listener is built, so changing it
	 * after createButton still changes what the button does.
	 */
	public View.OnClickListener ListenToClick() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (buttonType){
					case MARKET:
						MarketAction();
						break;
					case URL:
						MarketUrl();
						break;
					default: break;
				}
			}
		};
	}
	
	private void MarketUrl()
	{	
		// The focus-taking subclass is used so that form fields on the loaded page can bring up
		// the keyboard inside the dialog.
		WebView wv = new MyWebView(_context);
		
		wv.loadUrl(buttonAction);
	    // Loading each clicked link in the same view and returning true keeps navigation inside
	    // the dialog instead of handing it to an external browser.
	    wv.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
	        {
	            view.loadUrl(url);
	            return true;
	        }
	    });
	    
		// The dialog needs an activity window, which is why _activity is used here rather than
		// _context.
		new AlertDialog.Builder(_activity)
		.setView(wv)
		.setNegativeButton(R.string.close,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			})
		.show();
	}
	
	private void MarketAction() {
		try {
			Intent intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id="
							+ buttonAction));
			// NEW_TASK is needed because _context may not be an Activity, and starting an activity
			// from a non-activity context requires this flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			Intent intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ buttonAction));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_context.startActivity(intent);
		}
	}
	
	// WebView that acts as a text editor and takes focus on touch, so page inputs can get the keyboard
	private static class MyWebView extends WebView 
    {
        public MyWebView(Context context) 
        {
            super(context);
        }

        @Override
        public boolean onCheckIsTextEditor() 
        {
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) 
        {
            switch (event.getAction()) 
            {
                // Both press and release request focus, so a tap focuses the view before the page
                // handles it.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!hasFocus()) 
                    {
                        requestFocus();
                    }
                    break;
                default:
                    break;
            }

            // Passing the event on keeps normal scrolling and link clicks working.
            return super.onTouchEvent(event);
        }
    }
}
