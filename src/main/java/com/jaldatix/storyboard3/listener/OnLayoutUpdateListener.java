/*
 * Routes navigation requests, each named by a view-tag string, to fragments in a container or to
 * other activities, and shows magazine search results. A magazine search tag makes
 * onLayoutUpdateListner start LongOperation, which fetches a JSON array through connection and
 * hands the rows to popupwindow for display with NewAdapter. Each row's details button starts
 * LongOperation1, which fetches one item and shows it as a dialog fragment on tablets or in
 * MagazineDetailActivity otherwise. The activity field is set only by onLayoutUpdateListner and
 * read by onPurchaseFinished, so a routing call has to come before any purchase callback.
 */
package com.jaldatix.storyboard3.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.activities.ArticleCoreActivity;
import com.ee.jaldatix.core.activities.MagazineCoreActivity;
import com.ee.jaldatix.core.activities.MyMagazineCoreActivity;
import com.ee.jaldatix.core.activities.SubscriptionCoreActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.dto.payment.SubscriptionDto;
import com.ee.jaldatix.core.dto.store.StoreDto;
import com.ee.jaldatix.core.fragments.RssFragment;
import com.ee.jaldatix.core.interfaces.LayoutUpdateListner;
import com.ee.jaldatix.core.interfaces.OnAlertClickListener;
import com.ee.jaldatix.core.interfaces.OnPurchaseFinishListener;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.goebl.david.Webb;
import com.goebl.david.WebbException;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jaldatix.storyboard3.CategoryFilterActivity;
import com.jaldatix.storyboard3.MagazineDetailActivity;
import com.jaldatix.storyboard3.R;
import com.jaldatix.storyboard3.SettingActivity;
import com.jaldatix.storyboard3.StoreMagazineActivity;
import com.jaldatix.storyboard3.StoryBoard3Activity;
import com.jaldatix.storyboard3.StoryBoard3Application;
import com.jaldatix.storyboard3.adapters.MagazineAdapter;
import com.jaldatix.storyboard3.fragments.ArticleContainerFragment;
import com.jaldatix.storyboard3.fragments.ArticleDetailFragment;
import com.jaldatix.storyboard3.fragments.ArticleGridFragment;
import com.jaldatix.storyboard3.fragments.CategoryfilterSegmentFragment;
import com.jaldatix.storyboard3.fragments.MagazineDetailDialogFragment;
import com.jaldatix.storyboard3.fragments.MagazineFragment;
import com.jaldatix.storyboard3.fragments.MyMagazinesFragment;
import com.jaldatix.storyboard3.fragments.SettingSegmentFragment;
import com.jaldatix.storyboard3.fragments.SubscribeFragment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the layout router, the purchase callback and the alert callback, and it
 * passes itself to CommonUtility.showDownloadAlert after a successful or already-owned purchase.
 */
public class OnLayoutUpdateListener implements LayoutUpdateListner, OnPurchaseFinishListener, OnAlertClickListener
{
	/**
	 * Holds the list popup most recently built by popupwindow. Its close button reads this field
	 * when clicked, so it dismisses whichever popup was stored last.
	 */
	PopupWindow pWindow;
	/**
	 * Set again at the start of every onLayoutUpdateListner call and null before the first one;
	 * onPurchaseFinished shows its alerts on this activity.
	 */
	FragmentActivity activity;


	/**
	 * Blocking HTTP GET that returns the response body as text. The callers shown use it only from
	 * doInBackground, which keeps network work off the UI thread. A non-success status or a
	 * network error gives "exception" instead of a body.
	 */
	public String connection(String url) {

		Log.d("EELCO-URL",url);

		Webb webb = Webb.create();

		try {
			// ensureSuccess throws WebbException for a non-success status, so the catch below
			// handles HTTP errors and network failures alike.
			return webb.get(url).ensureSuccess().asString().getBody();
		} catch (WebbException e) {
			e.printStackTrace();
			// Callers test for this exact text with equals, so a server body that is literally
			// "exception" is treated the same as a failed request.
			return "exception";
		}
	}


	/**
	 * The tag is tested in a fixed order: it contains "article"; it equals the magazine-fragment
	 * tag or contains "new_url"; it contains TAG_MAGAZINE; then exact, case-insensitive matches
	 * for settings, favourites, subscriber, login, news and category filters. The first match
	 * wins, and a tag that matches none changes nothing on screen. The transaction begun here is
	 * committed only by branches that replace content or pass it to show.
	 */
	public void onLayoutUpdateListner(FragmentActivity activity, int containerID, String viewTag)
	{
		this.activity = activity;
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction fragTrans = fragmentManager.beginTransaction();
		// Null means the container is still empty, and several branches use that to choose between
		// first placement and replacement.
		Fragment currentFragment = fragmentManager.findFragmentById(containerID);

        if (viewTag.contains("article"))
		{
			// Each content branch records a screen view for its section and a timing hit with a
			// fixed value before it navigates.
			Tracker t = ((StoryBoard3Application) activity.getApplication()).getTracker();
			t.setScreenName("Article");
			t.send(new HitBuilders.AppViewBuilder().build());

			t.send(new HitBuilders.TimingBuilder().setValue(10000).build());

			// Article content is swapped in place only inside these two activities. Any other host
			// forwards the whole tag as the CONTENT_TAG extra of a new ArticleCoreActivity.
			if (!(activity instanceof ArticleCoreActivity) && !(activity instanceof StoryBoard3Activity))
			{
				CommonUtility.startActivityNoTransition(activity, new Intent(activity, ArticleCoreActivity.class).putExtra("CONTENT_TAG", viewTag), true);
			}
			else
			{
				if (currentFragment == null)
				{
					// The page index is the text after the first "_". For example, "article_3"
					// gives "3" and ArticleContainerFragment(3), and a tag with no "_" keeps "0".
					// A non-numeric suffix makes parseInt throw, and nothing here catches it.
					String tag =  "0";
					if (viewTag.contains("_"))
					{
						tag = viewTag.substring(viewTag.indexOf("_") + 1, viewTag.length());
					}
					fragTrans.replace(containerID, new ArticleContainerFragment(Integer.parseInt(tag)));
					// Each placement goes on the back stack, so Back returns to the previous
					// content.
					fragTrans.addToBackStack(null);
					fragTrans.commit();
				}
				else
				{
                    if (currentFragment instanceof ArticleContainerFragment)
					{
						if (viewTag.contains("Search"))
						{
							// The query is everything after the first "=". For example,
							// "...Search=sport" gives "sport". With no "=", indexOf returns -1 and
							// substring(0) passes the whole tag.
							String searchQuery =  viewTag.substring(viewTag.indexOf("=") + 1, viewTag.length());
							((ArticleContainerFragment)currentFragment).onSearchQueryInitiated(searchQuery);
						}
						else
						{
							// The tag must end in "_" followed by a number; the category in it is
							// mapped to its page among the visible categories.
							((ArticleContainerFragment)currentFragment).setPagerPostionTo(viewTag);
						}
					}
					else if(!(currentFragment instanceof ArticleContainerFragment))
					{
						// When another fragment fills the container, a search tag reaches only an
						// ArticleGridFragment's listener and is dropped for any other fragment. A
						// non-search tag replaces the content with an ArticleContainerFragment at
						// the parsed page.
						if (viewTag.contains("Search"))
						{
							if (currentFragment instanceof ArticleGridFragment)
							{
								String searchQuery =  viewTag.substring(viewTag.indexOf("=") + 1, viewTag.length());
								((ArticleGridFragment)currentFragment).onSearchQueryListner.onSearchQuery(searchQuery);
							}
						}
						else
						{
							// Same parsing as above: the suffix after the first "_", or page 0
							// when there is none.
							String tag = "0";
							if (viewTag.contains("_"))
							{
								tag = viewTag.substring(viewTag.indexOf("_") + 1, viewTag.length());
								fragTrans.replace(containerID,
										new ArticleContainerFragment(Integer.parseInt(tag)));
								fragTrans.addToBackStack(null);
								fragTrans.commit();
							}
							else
							{
								fragTrans.replace(containerID,
										new ArticleContainerFragment(Integer.parseInt(tag)));
								fragTrans.addToBackStack(null);
								fragTrans.commit();
							}
						}
					}
					else if(!(currentFragment instanceof ArticleDetailFragment) &&
							!(currentFragment instanceof ArticleGridFragment) )
					{
						fragTrans.replace(containerID, new ArticleContainerFragment(0));
						fragTrans.addToBackStack(null);
						fragTrans.commit();
					}

				}
			}
		}
		else if(viewTag.equalsIgnoreCase(CoreConstant.TAG_MAGAZINE_FRAGMENT) || viewTag.contains("new_url"))
		{

			Tracker t = ((StoryBoard3Application) activity.getApplication()).getTracker();
			t.setScreenName("Magazine");
			t.send(new HitBuilders.AppViewBuilder().build());

			t.send(new HitBuilders.TimingBuilder().setValue(10000).build());

			// MagazineFragment is shown only inside MagazineCoreActivity. Any other activity
			// starts MagazineCoreActivity with the tag as CONTENT_TAG.
			if (activity instanceof MagazineCoreActivity)
			{
				if (currentFragment == null)
				{
					fragTrans.replace(containerID, new MagazineFragment());
					fragTrans.addToBackStack(null);
					fragTrans.commit();
				}
				else if(viewTag.contains("Search"))
				{
					// Everything after the first "=" becomes the complete request URL for
					// LongOperation, so the tag has to carry the full search URL. When the
					// container is still empty, the branch above places MagazineFragment and no
					// search runs.
					String searchUrl =  viewTag.substring(viewTag.indexOf("=") + 1, viewTag.length());
					if(searchUrl != null){
						new LongOperation(activity,searchUrl).execute();
					}
				}
				else
				{
					// Replacing only when something else is shown keeps a repeated tag from
					// stacking duplicate MagazineFragments on the back stack.
					if(!(currentFragment instanceof MagazineFragment))
					{
						fragTrans.replace(containerID, new MagazineFragment());
						fragTrans.addToBackStack(null);
						fragTrans.commit();
					}
				}
			}
			else
			{
				CommonUtility.startActivityNoTransition(activity, new Intent(activity, MagazineCoreActivity.class).putExtra("CONTENT_TAG", viewTag), true);
			}
		}
		else if(viewTag.contains(CoreConstant.TAG_MAGAZINE))
		{

			Tracker t = ((StoryBoard3Application) activity.getApplication()).getTracker();
			t.setScreenName("Magazine");
			t.send(new HitBuilders.AppViewBuilder().build());

			t.send(new HitBuilders.TimingBuilder().setValue(10000).build());

			// Nothing happens when the store list is null. With exactly one store,
			// MagazineFragment is shown in place. With zero or several stores, the loop opens a
			// store screen for each store whose TAG_MAGAZINE plus storeId equals the tag, ignoring
			// case.
			List<StoreDto> mStoresList = FileUtility.getStores(activity);
			if (mStoresList != null)
			{
				if (mStoresList.size() == 1)
				{
					if (currentFragment == null)
					{
						fragTrans.replace(containerID, new MagazineFragment());
						fragTrans.addToBackStack(null);
						fragTrans.commit();
					}
					else
					{
						if(!(currentFragment instanceof MagazineFragment))
						{
							fragTrans.replace(containerID, new MagazineFragment());
							fragTrans.addToBackStack(null);
							fragTrans.commit();
						}
					}
				}
				else
				{
					// Every matching store starts its own activity, so two stores with the same id
					// would open two screens for one tag.
					for (int j = 0; j < mStoresList.size(); j++)
					{
						if (viewTag.equalsIgnoreCase(CoreConstant.TAG_MAGAZINE + mStoresList.get(j).storeId))
						{
							// The cover-flow position is a static field on MagazineAdapter, so
							// this reset applies to every adapter instance.
							MagazineAdapter.currentCoverFlowPos = -1;
							Intent intent = new Intent(activity, StoreMagazineActivity.class);
							intent.putExtra("store_title", mStoresList.get(j).storeTitle);
							intent.putExtra("store_key", mStoresList.get(j).storeKey);
							activity.startActivity(intent);
							CommonUtility.pushUpActivity(activity);
						}
					}
				}
			}
		}
		else if(viewTag.equalsIgnoreCase(CoreConstant.TAG_SETTINGS))
		{
			// Tablets show settings as a dialog fragment tagged "settings_dialog". Other devices
			// open SettingActivity.
			SettingSegmentFragment settingDialogFragment = new SettingSegmentFragment();
			String fragmentTag = "settings_dialog";
			SettingSegmentFragment settingPrev = (SettingSegmentFragment) fragmentManager.findFragmentByTag(fragmentTag);

			if (currentFragment == null)
			{
				if(CommonUtility.isTablet(activity))
				{
					settingDialogFragment.show(fragTrans, fragmentTag);
				}
				else {
					CommonUtility.pushUpActivity(activity);
					activity.startActivity(new Intent(activity, SettingActivity.class));
				}

			}
			else
			{
				if(CommonUtility.isTablet(activity))
				{
					// An earlier settings dialog is removed in the same transaction that shows the
					// new one, so only one stays under that tag.
					if (settingPrev != null) {
						fragTrans.remove(settingPrev);
					}
					settingDialogFragment.show(fragTrans, fragmentTag);
				}
				else {
					CommonUtility.pushUpActivity(activity);
					activity.startActivity(new Intent(activity, SettingActivity.class));
				}
			}
		}
		else if(viewTag.equalsIgnoreCase(CoreConstant.TAG_MYFAVOURITES))
		{
			// Favourites and subscription follow one pattern: from another activity, start the
			// dedicated activity; inside it, replace the container. The current fragment is not
			// checked, so repeating the tag adds another back-stack entry.
			if (!(activity instanceof MyMagazineCoreActivity))
			{
				CommonUtility.startActivityNoTransition(activity, new Intent(activity, MyMagazineCoreActivity.class), true);
			}
			else
			{
				fragTrans.replace(containerID, new MyMagazinesFragment());
				fragTrans.addToBackStack(null);
				fragTrans.commit();
			}
		}
		else if(viewTag.equalsIgnoreCase(CoreConstant.TAG_SUBSCRIBER))
		{
			if (!(activity instanceof SubscriptionCoreActivity))
			{
				CommonUtility.startActivityNoTransition(activity, new Intent(activity, SubscriptionCoreActivity.class), true);
			}
			else
			{
				fragTrans.replace(containerID, new SubscribeFragment());
				fragTrans.addToBackStack(null);
				fragTrans.commit();
			}
		}
		else if(viewTag.equalsIgnoreCase(CoreConstant.TAG_LOGIN))
		{
			// Login reuses SubscribeFragment in whichever activity is current, with no activity
			// check.
			fragTrans.replace(containerID, new SubscribeFragment());
			fragTrans.addToBackStack(null);
			fragTrans.commit();
		}
		else if(viewTag.equalsIgnoreCase(CoreConstant.TAG_NEWS))
		{
			fragTrans.replace(containerID, new RssFragment());
			fragTrans.addToBackStack(null);
			fragTrans.commit();
		}
		else if(viewTag.equalsIgnoreCase(CoreConstant.TAG_CATEGORYFILTERS))
		{
			String fragmentTag = "categoryfilter_dialog";
			CategoryfilterSegmentFragment categoryFilterFragment = new CategoryfilterSegmentFragment();
			CategoryfilterSegmentFragment previousFilterDialog = (CategoryfilterSegmentFragment) fragmentManager.findFragmentByTag(fragmentTag);
			// The filter dialog is given the fragment now in the container, which may be null.
			categoryFilterFragment.currentFragment = currentFragment;
			if (currentFragment == null)
			{
				if(CommonUtility.isTablet(activity))
				{
					categoryFilterFragment.show(fragTrans, fragmentTag);
				}
				else {
					CommonUtility.pushUpActivity(activity);
					activity.startActivity(new Intent(activity, CategoryFilterActivity.class));
				}

			}
			else
			{
				if(CommonUtility.isTablet(activity))
				{
					if (previousFilterDialog != null) {
						fragTrans.remove(previousFilterDialog);
					}
					categoryFilterFragment.show(fragTrans, fragmentTag);
				}
				else {
					CommonUtility.pushUpActivity(activity);
					Intent newIntent = new Intent(activity,CategoryFilterActivity.class);
					newIntent.putExtra("containerID",containerID);
					// When content is present on a phone, the filter screen is started for a
					// result with request code 1 and containerID as an extra. The result therefore
					// comes back through the activity's onActivityResult.
					activity.startActivityForResult(newIntent,1);
				}
			}
		}
	}

	/**
	 * Builds a full-width popup anchored at the bottom of the screen and lists the search rows
	 * with NewAdapter. LongOperation calls it from onPostExecute, on the UI thread.
	 */
	public void popupwindow(final Activity ct,ArrayList<SearchResponse> searchresponse) {
		try{

			LayoutInflater inflater = (LayoutInflater) ct
					.getSystemService(ct.LAYOUT_INFLATER_SERVICE);

			final View popupView = inflater.inflate(R.layout.popup, null);

			pWindow = new PopupWindow();
			final ImageView btnClose;

			pWindow.setContentView(popupView);
			// PopupWindow needs a background drawable for outside touches to dismiss it, so an
			// empty ColorDrawable is set alongside setOutsideTouchable.
			pWindow.setBackgroundDrawable(new ColorDrawable());
			pWindow.setOutsideTouchable(true);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			ct.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// The height is the screen height minus 80 pixels. For example, on a 1920-pixel-tall
			// display the popup is 1840 pixels high, and because it sits at the bottom, the top 80
			// pixels stay uncovered.
			int h = displaymetrics.heightPixels;
			int w = displaymetrics.widthPixels;

			pWindow.setWidth(w);
			pWindow.setHeight(h-80);

			pWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

			ListView lv_popup = (ListView)popupView.findViewById(R.id.list_info);

			NewAdapter adapter = new NewAdapter(ct, searchresponse);

			lv_popup.setAdapter(adapter);

			btnClose = (ImageView) popupView.findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pWindow.dismiss();
				}
			});

		}

		catch(Exception e)
		{
			// Any failure while building the popup is only logged. If it happens after
			// showAtLocation, the popup stays on screen without its list or close listener.
			e.printStackTrace();
		}
	}

	/**
	 * Shows one result full-screen in the list_item layout, with thumbnail, title, status and a
	 * buy label. It keeps its PopupWindow in a local variable, so its close buttons dismiss only
	 * this popup.
	 */
	public void popupwindow1(final Activity ct, SearchResponse searchresponse) {
		try{

			LayoutInflater inflater = (LayoutInflater) ct
					.getSystemService(ct.LAYOUT_INFLATER_SERVICE);
			final View popupView = inflater.inflate(R.layout.list_item, null);
            final  PopupWindow   pWindow = new PopupWindow();
			pWindow.setContentView(popupView);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			ct.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int h = displaymetrics.heightPixels;
			int w = displaymetrics.widthPixels;

			pWindow.setWidth(w);
			pWindow.setHeight(h);

			pWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

			TextView member_name = (TextView) popupView.findViewById(R.id.member_name);

			ImageView profile_pic = (ImageView) popupView.findViewById(R.id.profile_pic);

			TextView status = (TextView) popupView.findViewById(R.id.status);

			ImageView close_button = (ImageView)popupView.findViewById(R.id.close_button);

			TextView contactType = (TextView) popupView.findViewById(R.id.contact_type);


			Picasso.with(ct).load(searchresponse.getThumbnail()).into(profile_pic);
			member_name.setText(searchresponse.getTitle());
			status.setText(searchresponse.getStatus());
			contactType.setText(R.string.buy);

			close_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pWindow.dismiss();
				}
			});

			contactType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(ct, "Not Able To Download", Toast.LENGTH_SHORT).show();
				}
			});

			Button btnClose;
			// Both close_button and btn_close must exist in list_item. The popup is already
			// showing, so a missing view throws into the catch and leaves it open.
			btnClose = (Button) popupView.findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pWindow.dismiss();
				}
			});

		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Has no body, so any alert click delivered here is ignored.
	 */
	@Override
	public void onAlertClicked(String action, Object object, boolean isUpdate) {

	}

	/**
	 * Reads the activity field, so a routing call must have run first. Result codes other than the
	 * three cases below show nothing.
	 */
	@Override
	public void onPurchaseFinished(Object magazineObj, SubscriptionDto subscription, int result, String transactionID) {

		switch (result)
		{
			// Codes 0 and 7 both offer the download alert with the success title. Code 0 uses the
			// success message, and code 7 uses the already-owned message; code 1 asks the user to
			// try again.
			case 0:
				CommonUtility.showDownloadAlert(activity, activity.getString(R.string.purchase_success_title),
						activity.getString(R.string.purchase_success_message), magazineObj, this);
				break;
			case 1:
				CommonUtility.showAlert(activity, activity.getString(R.string.purchase_error_title),
						activity.getString(R.string.try_again_message));
				break;
			case 7:
				CommonUtility.showDownloadAlert(activity, activity.getString(R.string.purchase_success_title),
						activity.getString(R.string.already_owned), magazineObj, this);
				break;
		}
	}



	/**
	 * Background search that fills list from a JSON array and shows it through popupwindow.
	 * hasResults turns true only after a row is added, and onPostExecute shows the popup and
	 * dismisses the progress dialog only then. The empty-result, "exception" and JSON-error branches therefore
	 * dismiss the dialog themselves.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {

		String itemid = "a";
		ArrayList<SearchResponse> list = new ArrayList<SearchResponse>();
		boolean hasResults = false;
		SearchResponse searchResponse;
		 Activity context;
		 String url;
		/**
		 * The dialog is built in the constructor, and Android dialogs need a Looper thread, so the
		 * task has to be created on the UI thread.
		 */
		ProgressDialog mProgressDialog;

		LongOperation(Activity activity,String url)
		{
			this.context = activity;
			this.url = url;
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage(activity.getString(R.string.search_loading));
			// Not cancelable, so the user cannot close it with Back; only the task's own branches
			// dismiss it.
			mProgressDialog.setCancelable(false);
		}


		/**
		 * Runs on a worker thread. UI changes from here go through runOnUiThread.
		 */
		@Override
		protected String doInBackground(String... params) {

			try {

				URLEncoder.encode(url, "UTF-8");

				Log.d("EELCO_SRX",url);

				// A failed request returns "exception" and takes the outer else branch, which
				// shows the not-found alert.
				String result = connection(url);


				if(!(result.equals("exception"))){


					// A body that is not a JSON array throws JSONException here and goes to the
					// catch at the end.
					JSONArray jsonArray = new JSONArray(result);

			// An empty array "[]" leaves hasResults false and shows the not-found alert instead of
			// a popup.
			if(jsonArray != null && !(jsonArray.length() == 0))
			{
                 for(int i = 0;i<jsonArray.length();i++){

					searchResponse = new SearchResponse();

					// Each row needs EditionID, PageNumber, StoreName and Title. A missing key
					// throws JSONException, but rows read before it stay in list with hasResults
					// already true, so a partial list is still shown.
					searchResponse.setID(jsonArray.getJSONObject(i).getString("EditionID"));
					searchResponse.setNumberOfPages(jsonArray.getJSONObject(i).getString("PageNumber"));
					searchResponse.setPublisher(jsonArray.getJSONObject(i).getString("StoreName"));
					searchResponse.setTitle(jsonArray.getJSONObject(i).getString("Title"));

					list.add(searchResponse);
					hasResults = true;

				}

			}else{
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						hasResults = false;
						mProgressDialog.dismiss();
						CommonUtility.showAlert(context, context.getString(R.string.searching), context.getString(R.string.search_not_found));
					}
				});

			}
			}else {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							hasResults = false;
							mProgressDialog.dismiss();
							CommonUtility.showAlert(context, context.getString(R.string.searching), context.getString(R.string.search_not_found));
                    }
				});

				}

			}


			catch (JSONException e) {
				mProgressDialog.dismiss();
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				mProgressDialog.dismiss();
				e.printStackTrace();
			}

			// onPostExecute ignores this string and relies on hasResults and list.
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {

			// list is the same instance filled in doInBackground; AsyncTask runs onPostExecute on
			// the UI thread after doInBackground returns.
			if(hasResults){
				popupwindow(context,list);
				mProgressDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground starts.
			mProgressDialog.show();
		}

	}




	/**
	 * Fetches the detail of one search result by item id and shows it. The task passes itself to
	 * MagazineDetailDialogFragment as the dismiss callback, whose body is empty.
	 */
	private class LongOperation1 extends AsyncTask<String, Void, String> implements MagazineDetailDialogFragment.OnMagazineDetailDialogDismiss {

		String itemid;
		int position;
		MagazineDetailDto magazineDetailDto;
		boolean hasDetail = false;
		SearchResponse searchResponse;
		Activity context;
		ProgressDialog mProgressDialog;

		MagazineDetailDialogFragment dialogFragment;
		String detailUrl;
		LongOperation1(Activity activity, String itemid, int position) {
			this.context = activity;
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage(activity.getString(R.string.search_loading));

			this.itemid = itemid;
			this.position = position;
			mProgressDialog.setCancelable(false);

			CoreSetup coreSetup = Core.getInstance().getCoreSetup();
			// The URL is fixed at construction from the store main key, device id and item id, so
			// Core's setup must be in place before the task is created.
			this.detailUrl = CoreApiConstants.getMagazineSearchByItemIdUrl(coreSetup.getVariableStoreMainKey(), CoreApiConstants.getDeviceId(context), itemid);

		}




		@Override
		protected String doInBackground(String... params) {

		 // The same response is parsed twice. Gson fills magazineDetailDto for display, and
		 // org.json reads the fields to set hasDetail. hasDetail is true only if the object is
		 // non-empty and has all ten keys; a missing key throws and leaves hasDetail false.
		 String result = connection(detailUrl);
			try {
				// magazineDetailDto stays null when Gson rejects the body. The org.json pass below
				// decides whether anything is shown.
				magazineDetailDto = parseMagazineSearchByIdData(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {

				JSONObject jsonObject = new JSONObject(result);

				// An empty object "{}" shows the not-found alert. A body that is not a JSON
				// object, including the "exception" text from a failed request, throws and leaves
				// hasDetail false.
				if(jsonObject != null && !(jsonObject.length() == 0))
				{

							searchResponse = new SearchResponse();

							searchResponse.setID(jsonObject.getString("ID"));
							searchResponse.setStatus(jsonObject.getString("Status"));
							searchResponse.setPublisher(jsonObject.getString("Publisher"));
                            searchResponse.setStoreKitIdentifier(jsonObject.getString("StoreKitIdentifier"));
							searchResponse.setNumberOfPages(jsonObject.getString("NumberOfPages"));
							searchResponse.setTitle(jsonObject.getString("Title"));
							searchResponse.setDescription(jsonObject.getString("Description"));
							searchResponse.setVersion(jsonObject.getString("Version"));
							searchResponse.setPrice(jsonObject.getString("Price"));
							searchResponse.setThumbnail(jsonObject.getString("Thumbnail"));

					hasDetail = true;

				}else{
					hasDetail = false;
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							mProgressDialog.dismiss();
							CommonUtility.showAlert(context, context.getString(R.string.searching), context.getString(R.string.search_not_found));
						}
					});

				}

			}


			catch (JSONException e) {
				mProgressDialog.dismiss();
				e.printStackTrace();
			}


			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {

				// The progress dialog is dismissed here only when hasDetail is true; the failure
				// branches dismiss it themselves.
				if(hasDetail) {
					mProgressDialog.dismiss();
					if (CommonUtility.isTablet(context)) {
				dialogFragment = new MagazineDetailDialogFragment(magazineDetailDto, this);
				// The cast holds on the path shown, because the context comes from the
				// FragmentActivity that onLayoutUpdateListner passes to LongOperation and on to
				// NewAdapter. Any earlier "detail_dialog" is removed in the same transaction.
				FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				MagazineDetailDialogFragment previousDialog = (MagazineDetailDialogFragment) fragmentManager.findFragmentByTag("detail_dialog");
				if (previousDialog != null)
					fragmentTransaction.remove(previousDialog);
				dialogFragment.show(fragmentTransaction, "detail_dialog");
			}
			else
			{
				// Phones get a full activity, with the Gson-parsed DTO passed as the
				// "magazine_content" extra.
				context.startActivity(new Intent(context, MagazineDetailActivity.class).putExtra("magazine_content", magazineDetailDto));
			}

		}

		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		/**
		 * Returns null when the text is not valid JSON for the DTO type.
		 */
		public MagazineDetailDto parseMagazineSearchByIdData(String response) throws JSONException {

			MagazineDetailDto magazineDetailDto = null;
			try {
				Gson gson = new Gson();
				magazineDetailDto = gson.fromJson(response, new TypeToken<MagazineDetailDto>(){}.getType());

			}
			catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return magazineDetailDto;
		}

		/**
		 * Called by the detail dialog when it closes; no action is taken.
		 */
		@Override
		public void onMagazineDetailDialogDismiss(boolean isDismiss) {
		}
	}

	/**
	 * Builds one row per search result. Details starts LongOperation1 for the row's id. Download
	 * checks the login requirement and connectivity, then puts an entry for the row into a map
	 * loaded from FileUtility.
	 */
	public class NewAdapter extends BaseAdapter
	{

		Activity context;
		ArrayList<SearchResponse> rowItems;
		private boolean loggedIn = false;
		public HashMap<String, Integer> currentDownloadList;

		NewAdapter(Activity context, ArrayList<SearchResponse> rowItems) {
			this.context = context;
			this.rowItems = rowItems;

		}



		@Override
		public int getCount() {
			return rowItems.size();
		}

		@Override
		public Object getItem(int position) {

			return rowItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// indexOf returns the first equal element, so if the same object sits at positions 2
			// and 5, position 5 reports id 2.
			return rowItems.indexOf(getItem(position));
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {


			LayoutInflater mInflater = (LayoutInflater)
					context.getSystemService(context.LAYOUT_INFLATER_SERVICE);


			ViewHolder holder;
			// Recycled rows reuse their ViewHolder, and text and listeners are set again below on
			// every call. A recycled row therefore acts on its current position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.magazine_list_item, null);
				holder = new ViewHolder();
				holder.tv_titlename = (TextView) convertView
						.findViewById(R.id.tv_titlename);

				holder.tv_magazinename = (TextView) convertView
						.findViewById(R.id.tv_magazinename);

				holder.tv_magazinepagenumber = (TextView) convertView
						.findViewById(R.id.tv_magazinepagenumber);

				holder.tv_download = (TextView) convertView
						.findViewById(R.id.tv_download);

				holder.tv_details = (TextView) convertView
						.findViewById(R.id.tv_details);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();


			holder.tv_titlename.setText(rowItems.get(position).getTitle());

			holder.tv_magazinename.setText(rowItems.get(position).getPublisher());

			// NumberOfPages comes from the "PageNumber" field. A non-numeric value throws here
			// during layout.
			int pagenumber = Integer.parseInt(rowItems.get(position).getNumberOfPages());


			String pagenumbertext = "";

			// Zero or a negative count leaves the label empty. For example, "0" gives "", and "12"
			// fills the search_pagenumber format with 12.
			if(pagenumber > 0)
			{
				pagenumbertext = context.getResources().getString(R.string.search_pagenumber, pagenumber);
			}

			holder.tv_magazinepagenumber.setText(pagenumbertext);

			// Each click starts a new LongOperation1; nothing prevents several running at once for
			// the same row.
			holder.tv_details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {


						new LongOperation1(context,rowItems.get(position).getID(),position).execute();

				}
			});



			holder.tv_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					boolean okToContinue = true;

					// The login state is read on every click, so a login made elsewhere takes
					// effect without rebuilding the list.
					loggedIn = SharedPreferenceManager.loggedIn(Core.getInstance().getCoreSetup().getAppContext());
					if (CoreConstant.loginRequiredForFreeMagazines && !loggedIn) {
						okToContinue = false;
					}
					// A missing stored map is replaced by an empty one, so the put below always
					// has a target.
					currentDownloadList = FileUtility.getDownloadMagazineHashmap(Core.getInstance().getCoreSetup().getAppContext());
					if (currentDownloadList == null) {
						currentDownloadList = new HashMap<>();
					}

					if (okToContinue) {
						if (InternetUtility.isInternetAvailable(context)) {


							// For example, id "123" gives key "magazine_123" with value 123. A
							// non-numeric id throws NumberFormatException.
							currentDownloadList.put("magazine_" + rowItems.get(position).getID(), Integer.parseInt(rowItems.get(position).getID()));
							Toast.makeText(context, "Unable to download", Toast.LENGTH_SHORT).show();

						} else {
							CommonUtility.showToast(context, context.getString(R.string.no_internet_title));
						}

					} else {
						showLoginRequiredDialog();
					}
				}
			});

			return convertView;
		}


		private void showLoginRequiredDialog() {

			AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle(context.getString(R.string.login_required_title));
			builder.setMessage(context.getString(R.string.login_required_message_alternate));

			builder.setPositiveButton(context.getString(R.string.login_button), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			builder.setNegativeButton(context.getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		}


		/**
		 * Changes tv only when the magazine folder holds both index.xml and the id-named pdf, and
		 * version.txt is missing or reading it gives null. A version text that is not an integer
		 * throws NumberFormatException.
		 */
		public void setTextname(TextView tv,String id){
			File xmlFile = new File(CoreConstant.getMagazineFolder(id) + "/index.xml");
			File pdfFile = new File(CoreConstant.getMagazineFolder(id) + "/" + id + ".pdf");
			File versionFile = new File(CoreConstant.getMagazineFolder(id) + "/version.txt");
			if(xmlFile.exists() && pdfFile.exists()){
				String version = null;
				if(versionFile.exists()){
					version = FileUtility.readFromFile(versionFile);
				}

				if(version != null){
					Integer.parseInt(version.trim());
				}else {
					tv.setText(R.string.download);
				}
			}
		}


		private class ViewHolder {

			TextView tv_titlename,tv_magazinename,tv_magazinepagenumber,tv_download,tv_details;

		}

	}


	/**
	 * A title-less dialog built from R.layout.main, with its own title and message views and an OK
	 * view that dismisses it.
	 */
	public class CustomizeDialog extends Dialog
	{
		TextView mTitle = null;
		TextView mMessage = null;
		View v = null;
		Context mContext;
		TextView okButton;

		public CustomizeDialog(Context context)
		{
			super(context);
			mContext = context;

			// Window features must be requested before content is set, so this call has to stay
			// ahead of setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.main);

			v = getWindow().getDecorView();
			// The transparent decor background leaves only the layout's own drawing visible.
			v.setBackgroundResource(android.R.color.transparent);

			mTitle = (TextView) findViewById(R.id.dialogTitle); // Set Title
			mMessage = (TextView) findViewById(R.id.dialogMessage); // Set Message
			okButton = (TextView) findViewById(R.id.OkButton); // OK Button of dialog box

			okButton.setOnClickListener(new View.OnClickListener() { // Set listener for button click

				@Override
				public void onClick(View v)
				{
					dismiss(); // Close the dialog box
				}
			});
		}

		/**
		 * Both setTitle overloads update the framework title and the layout's own title view,
		 * because the window has no title bar to show the former.
		 */
		@Override
		public void setTitle(CharSequence title)
		{
			super.setTitle(title);
			mTitle.setText(title);
		}

		@Override
		public void setTitle(int titleId)
		{
			super.setTitle(titleId);
			mTitle.setText(mContext.getResources().getString(titleId));
		}

		/**
		 * ScrollingMovementMethod lets a message longer than the view scroll inside it.
		 */
		public void setMessage(CharSequence message)
		{
			mMessage.setText(message);
			mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
		}

		public void setMessage(int messageId)
		{
			mMessage.setText(mContext.getResources().getString(messageId));
			mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
		}

	}

     /**
      * Renders list_item rows with a Picasso thumbnail, the title, the status and a buy label
      * whose click only shows a toast.
      */
     public class CustomAdapter extends BaseAdapter
	{

		Context context;
		ArrayList<SearchResponse> rowItems;



		CustomAdapter(Context context, ArrayList<SearchResponse> rowItems) {
			this.context = context;
			this.rowItems = rowItems;

		}



		@Override
		public int getCount() {
			return rowItems.size();
		}

		@Override
		public Object getItem(int position) {

			return rowItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Same first-match rule as NewAdapter, so the id is the index of the first equal
			// element.
			return rowItems.indexOf(getItem(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			LayoutInflater mInflater = (LayoutInflater)
					context.getSystemService(context.LAYOUT_INFLATER_SERVICE);


			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.member_name = (TextView) convertView
						.findViewById(R.id.member_name);
				holder.profile_pic = (ImageView) convertView
						.findViewById(R.id.profile_pic);
				holder.status = (TextView) convertView
						.findViewById(R.id.status);

				holder.contactType = (TextView) convertView
						.findViewById(R.id.contact_type);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			SearchResponse rowItem = rowItems.get(position);


			// Picasso cancels an earlier request on the same ImageView, so a recycled row does not
			// show a stale thumbnail once the new load completes.
			Picasso.with(context).load(rowItem.getThumbnail()).into(holder.profile_pic);
			holder.member_name.setText(rowItem.getTitle());
			holder.status.setText(rowItem.getStatus());
			holder.contactType.setText(R.string.buy);

			// The listener is set on every call, so recycled rows never keep a listener from an
			// earlier position.
			holder.contactType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "Not Able To Download", Toast.LENGTH_SHORT).show();
				}
			});

			return convertView;
		}


		private class ViewHolder {

			TextView member_name, status, contactType;
			ImageView profile_pic;

		}

	}


}
