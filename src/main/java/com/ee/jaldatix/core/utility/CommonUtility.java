package com.ee.jaldatix.core.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.R;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.payment.SubscriptionDto;
import com.ee.jaldatix.core.interfaces.OnAlertClickListener;
import com.ee.jaldatix.core.interfaces.OnSubscribeAlertClickListener;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class CommonUtility {

    /**
     * 
     * @param context
     *            Context object of current exceution thread
     * @param intent
     *            New Intent to be called
     * @param isClearAll
     *            If true the intent is started with FLAG_ACTIVITY_CLEAR_TOP
     */
    public static void startActivityNoTransition(
            final Activity context, final Intent intent, boolean isClearAll) {

        // With isClearAll, an existing instance of the target activity is reused and the
        // activities above it are closed.
        if (isClearAll)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // Passing 0, 0 straight after startActivity suppresses the switch animation. The calling
        // activity is then finished.
        context.overridePendingTransition(0, 0);
        context.finish();
    }

    /**
     * 
     * This method returns the launch intent of the application package
     *
     * @param context
     *            Context object of current exceution thread
     * @return Intent: Launch intent of the application package
     */
    public static Intent getLaunchIntent(final Activity context) {

        String pkg = context.getBaseContext().getPackageName();
        Intent i = context.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(pkg);
        // getLaunchIntentForPackage returns null when the package has no launcher activity.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;

    }

    /**
     * 
     * This is a util method to convert a int value in DPs to corresponding pixel value
     *
     * @param res
     *            This is resources object which is used to get display metrics
     * @param dp
     *            Value in DP to be converted
     * @return integer: Corresponding value of DP in pixels
     */
    public static int dpToPx(final Resources res, final int dp) {
        // The result is truncated, not rounded. At density 1.5, 10dp gives 15px, and 3dp gives
        // 4.5, which becomes 4.
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                        res.getDisplayMetrics());
    }

    /**
     * 
     * This is a util method to get width of the device screen
     *
     * @param c
     *            This is context object of current execution thread
     * @return integer: Width of device screen in pixels
     */
    public static int getScreenWidth(final Context c) {

        // A null context yields 0 rather than an exception.
        if (c == null)
            return 0;

        return getDisplayMetrics(c).widthPixels;
    }

    /**
     * This returns display metrics object for current device
     *
     * @param context: context object of current execution thread
     * @return DisplayMetrics object for current device
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager windowManager = 
		(WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        
        return displaymetrics;
    }
    
    /**
     * 
     * This method displays android logs to the logcat
     *
     * @param message The message to be printed on logcat
     */
    public static void showLog(String message) {
    	Log.v(CoreSetup.TAG, message);
    }

    /**
     * 
     * This method displays toast on the device
     *
     * @param context
     *            The context object of current execution thread
     * @param msg
     *            Message to be dispalyed as toast
     */
    public static void showToast(final Context context, final String msg) {
    	try {
			// Exceptions are swallowed and printed, so a failed toast never reaches the caller.
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * 
     * This method displays an Alert Dialog on the device screen
     *
     * @param context
     *            Context object of current execution thread
     * @param title
     *            Title of the alert dialog
     * @param message
     *            Message to be displayed on the alert dialog
     */
    public static void showAlert(final Context context, final String title,
            final String message) {

        final AlertDialog.Builder alertDialog;
        // From Lollipop on, the light device-default dialog theme is used. Older versions get the
        // builder's default theme.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
        	alertDialog = new AlertDialog.Builder(context ,android.R.style.Theme_DeviceDefault_Light_Dialog );
        }
        else
        {
        	alertDialog = new AlertDialog.Builder(context);
        }
        
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // Not cancellable, so only the OK button closes the dialog.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    /**
     * Shows a Download Alert with an OK button.
     *
     * @param context:  Context object of current execution thread
     * @param title:	Title of the alert dialog
     * @param message:	Message to be displayed on the alert dialog
     * @param magObject:	Object passed back to the listener to start the download
     * @param listener:	OnAlertClickListener object, to set a callback when the user clicks ok
     */
    public static void showDownloadAlert(final Context context, final String title,
                                 final String message, final Object magObject, final OnAlertClickListener listener) {

        final AlertDialog.Builder alertDialog;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            alertDialog = new AlertDialog.Builder(context ,android.R.style.Theme_DeviceDefault_Light_Dialog );
        }
        else
        {
            alertDialog = new AlertDialog.Builder(context);
        }

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(listener != null){
                            // The action string "start_download" and the false flag are what the
                            // listener receives for this dialog.
                            listener.onAlertClicked("start_download", magObject, false);
                        }
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    /**
     * Shows a Subscribe Alert with an OK button.
     *
     * @param context:  Context object of current execution thread
     * @param title:	Title of the alert dialog
     * @param message:	Message to be displayed on the alert dialog
     * @param listener:	OnSubscribeAlertClickListener object, to set a callback when the user clicks ok
     * @param subscription:SubscriptionDto object which contails subscription information.
     * @param transactionId:String passed back to the listener
     */
    public static void showAlert(final Context context, final String title,
            final String message, final OnSubscribeAlertClickListener listener, final SubscriptionDto subscription, final String transactionId) {

        final AlertDialog.Builder alertDialog;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
        	alertDialog = new AlertDialog.Builder(context ,android.R.style.Theme_DeviceDefault_Light_Dialog );
        }
        else
        {
        	alertDialog = new AlertDialog.Builder(context);
        }
        
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	 if(listener != null)
                         {
                     		// The listener runs before the dialog is cancelled. A null listener
                     		// just closes the dialog.
                     		listener.onSubscribeAlertClicked(subscription, transactionId);
                         }
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }
    
    public static void slideToRight(View view, Animation.AnimationListener listner){
		  // The view moves one full width to the right over 100 ms. fillAfter is false, so it
		  // snaps back when the animation ends unless the listener hides it.
		  TranslateAnimation animate = new TranslateAnimation(0,view.getWidth(),0,0);
          animate.setDuration(100);
          animate.setFillAfter(false);
          animate.setAnimationListener(listner);
          view.startAnimation(animate);
	}
    
    public static void slideToLeft(View view, Animation.AnimationListener listner){
		    // This is the mirror of slideToRight: a full width to the left over 100 ms.
		    TranslateAnimation animate = new TranslateAnimation(0,-view.getWidth(),0,0);
          animate.setDuration(100);
          animate.setFillAfter(false);
          animate.setAnimationListener(listner);
          view.startAnimation(animate);
	}

    public static ProgressDialog getProgressDialog(final Context context, final String title,
            final String message, final boolean isCancelable) {

        ProgressDialog pDailog = new ProgressDialog(context);
        pDailog.setTitle(title);
        pDailog.setMessage(message);
        pDailog.setCancelable(isCancelable);
        return pDailog;
    }    
    
    
    public static ProgressDialog getProgressDialog(final Context context)
   	 {
   		 return new ProgressDialog(context);
   	 }
    /**
     * This returns device info manufacturer_model_osversion
     *
     * @return String object for current device
     */
	public static String getDeviceInfo() {

		String deviceInfo = Build.MANUFACTURER + "_" + Build.MODEL + "_"+ Build.VERSION.RELEASE;
		// Only spaces are encoded. A maker "X", model "Y Z" and release "9" give "X_Y%20Z_9".
		deviceInfo = deviceInfo.replace(" ", "%20"); // spaces are URL-encoded
		return deviceInfo;
	}
    
    /**
     * This returns device type(true: Tablet, false: Phone)
     *
     * @return boolean object for current device
     */
	public static boolean isTablet(Context mcontext){
		// Both large and xlarge screen layouts count as tablets.
		boolean  isLarge = (mcontext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		boolean  isLargeDevice = (mcontext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		
		return isLarge||isLargeDevice;
	}
	
	 /**
     * This Method give the slide up animation when open the any activity
     */
	public static void pushUpActivity(Context mContext) {
 		 ((Activity) mContext).overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
	}
	
	/**
     * This Method give the slide down animation when close the any activity
     */
	public static void pushDownActivity(Context mContext){
		 ((Activity) mContext).overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out); 
	}
	
	/**
     * This Method formats the price with the German locale and prefixes its currency symbol
     *
     * @return String: the formatted price
     */
	public static String  getPriceWithCurrency(String price){
		/* we use the German locale */
		Locale locTmp = new Locale("de", "DE");
		 /* NumberFormat for that locale */	 
		NumberFormat numberformatter = NumberFormat.getInstance(locTmp);
		 /* DecimalFormatSymbols gives the currency symbol
         * associated with the locale
         */	 
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(locTmp);
		String currencySymbol = symbols.getCurrencySymbol();
		// price must parse as a double. Parsing throws NumberFormatException for other text and
		// NullPointerException for null. German grouping applies with no space after the symbol,
		// so "1234.5" becomes "€1.234,5".
		price = currencySymbol+numberformatter.format(Double.parseDouble(price));
		
		
		return price;
		
	}
	
	/**
     * This Method will remove the specified key from the array and also re-size the menu list
     *
     * @return String[]: the array without the key
     */
	public static String[] removeElement(String[] articleMenu,String key) {
		
		int number = 0;
		
		// The first pass counts matches to size the result exactly. A null element throws
		// NullPointerException.
		for(String s : articleMenu)
			if(s.equals(key))	number++;
		
		// With no match, the same array instance is returned. Otherwise ["a","b","a"] with key "a"
		// gives a new array ["b"].
		if(number != 0)
		{
			String[] withoutKey = new String[articleMenu.length - number];
			int index = 0;
			
			for(String s : articleMenu)
			{
				if(!s.equals(key)){
					withoutKey[index] = s;
					index++;
				}
					
			}		
			return withoutKey;
		}
		
		return articleMenu;
	}
	
	/**
	 * This Method open the magazine viewer which you have  already downloaded before
	 */
	
	public static void openMagazine(Context context, long magazineId,String baseFolder,String pageNumber){
		// baseFolder must end with a separator. For "/x/" and id 42, the file is "/x/42/42.pdf".
		Log.d("EELCOOPEN", "opening pdf "+baseFolder + magazineId + "/" + magazineId + ".pdf");
		Uri uri =
		Uri.parse(baseFolder + magazineId + "/" + magazineId + ".pdf");
		Intent intent = new Intent(context, MuPDFActivity.class);
		intent.putExtra("MAGAZINEID", magazineId);
		intent.putExtra("OVERLAYLIBRARY", baseFolder + magazineId + "/" );
		intent.putExtra("HIDEMORE", true);
		intent.putExtra("ALLOWSPREAD", CoreConstant.showSpreadByDefault);
		intent.putExtra("HIDEPINPOINTS", Core.getInstance().getCoreSetup().isPinpointHidden());
		// The page is passed as a String extra, not a number.
		intent.putExtra("PAGE", pageNumber);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		context.startActivity(intent);
	}

    public static void hideKeyboard(Context context, IBinder windowToken){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken,0);

    }
	  
	public static  String getCurrencySymbol(){
		Locale locTmp = new Locale("de", "DE");
	  
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(locTmp);
		 return symbols.getCurrencySymbol();
	}
	
	public static Bitmap getResizedBitmap(Bitmap image,int newHeight,int newWidth){
		int width = image.getWidth();
	    int height = image.getHeight();
		

	    // The scale is the target size over the current size, so 200x100 to width 100 and height
	    // 50 gives 0.5 on both axes. The parameters take height before width.
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	
	    Matrix matrix = new Matrix();

	    matrix.postScale(scaleWidth, scaleHeight);

	    // filter is false, so scaling uses nearest-neighbour sampling.
		return Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
		
	}
	

	public static void setCurrentLanguage(Context context,int selectedLanguage){

		// The language lives in its own "Selected_Language" preferences file, not in the default
		// preferences.
		SharedPreferences  sharedPreferences = context.getSharedPreferences("Selected_Language", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		prefsEditor.putInt("language", selectedLanguage);
		prefsEditor.commit();
	}
	
	public static int  getCurrentLanguage(Context context){
		SharedPreferences  sharedPreferences = context.getSharedPreferences("Selected_Language", Context.MODE_PRIVATE);		
		// The default is 0 when no language has been stored.
		return sharedPreferences.getInt("language", 0);
	}
	
	public static String formatPrice(double price, boolean isBuytext){
		// "%.2f" uses the default locale, so under a German locale 3.5 becomes "3,50".
		return formatPrice(String.format("%.2f", price), isBuytext);
	}
	
	public static String formatPrice(String price, boolean isBuytext){
		String formatted_price;
		Context ctx = 	Core.getInstance().getCoreSetup().getAppContext();
		// price_format receives the price first and the currency sign second. price_format_buy
		// wraps the result when isBuytext is set.
		formatted_price = String.format(ctx.getResources().getString(R.string.price_format), price, ctx.getResources().getString(R.string.currency_sign));
		if(isBuytext)
		{
			formatted_price = String.format(ctx.getResources().getString(R.string.price_format_buy), formatted_price);
		}

		return formatted_price;
	}
	



} // end class
