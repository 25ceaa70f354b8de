/*
 * Loads, caches, filters and displays ads. Ads come from a web request, or from the file cache
 * when offline, and are handed to an AdLoadedListener; the shared static list changes only through
 * setAds. Screens then pick ads by screen or position and call createNewView to inflate an image,
 * HTML or URL ad view. Taps and links inside ads go through createClick or openUrlInWindow, which
 * either open an outside app or show the page in WebActivity.
 */
package com.ee.jaldatix.core.dto.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.R;
import com.ee.jaldatix.core.activities.WebActivity;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.task.AsyncBitmapCallback;
import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.CustomImageDownload;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AdManager {
	/**
	 * The slot constants are zero or negative, so getContentAdCount never counts them. Several
	 * different slots share the value -1.
	 */
	public static final int POSmagazinespageTop = 0;
	public static final int POSmagazinespageBottom = -1;

	public static final int POSmagazineTop = -2;
	public static final int POSmagazineBottom = -1;

	public static final int POSarticleBottom = -1;
	public static final int POSarticledetailBottom = -1;

	public static final String TAG_AD = "isAD";

	/**
	 * Shared by all callers. getAdsForScreen reads it, and loadAdsLate checks whether it is empty
	 * to decide if a fetch is needed.
	 */
	private static List<AdDTO> _ads = new ArrayList<AdDTO>();

	/**
	 * The given list is kept as the shared list and is not copied. A failed load (null) leaves
	 * an empty list, so the next load fetches again.
	 */
	public static void setAds(List<AdDTO> ads) {
		_ads = (ads != null) ? ads : new ArrayList<AdDTO>();
	}

	/**
	 * Returns a new list each call, keeping the original order and leaving the shared list
	 * untouched.
	 */
	public static List<AdDTO> getAdsForScreen(AdDTO.AdScreen screen) {
		List<AdDTO> returnvalue = new ArrayList<AdDTO>();
		for (AdDTO ad : _ads) {
			if (ad.getScreen() == screen) {
				returnvalue.add(ad);
			}
		}
		return returnvalue;
	}

	/**
	 * Results go to a new AdLoadedListener created here, not to the caller. When offline, no
	 * request is made and the file cache is delivered at once.
	 */
	public static void loadAds(String Url, final Context ctx) {
		final AdLoadedListener listener = new AdLoadedListener();
		if (InternetUtility.isInternetAvailable(ctx)) {
			CommonAsyncTask asynsTask = new CommonAsyncTask(Url, new CommonAsyncTask.OnAsyncTaskComplete() {

				@Override
				public void onTaskComplete(String result) {
					if (result != null) {
						// If parsing throws, this empty list is still passed on and nothing is
						// written to the cache.
						List<AdDTO> ads = new ArrayList<AdDTO>();
						try {
							ads = parseAdData(result);
							// keep ad cached
							FileUtility.writeAds(ctx, ads);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						listener.onAdLoaded(ads);
					} else {
						listener.onAdLoaded(null);
					}
				}
			});
			asynsTask.execute();
		} else {
			listener.onAdLoaded(FileUtility.getAds(ctx));

		}
	}

	/**
	 * Uses the cached ads when some are already present.
	 */
	public static void loadAdsLate(AdLoadedListener listener) {
		loadAdsLate(listener, false);
	}

	public static void loadAdsLate(final AdLoadedListener listener, boolean forceReload) {
		final Context ctx = Core.getInstance().getCoreSetup().getAppContext();
		// The second argument is true on phones and false on tablets, so each device class gets
		// its own ad set.
		String Url = CoreApiConstants.getAdsURL(Core.getInstance().getCoreSetup().getVariableStoreMainKey(),!CommonUtility.isTablet(ctx));
		// With ads already loaded and no forced reload, only onLoadCompleted fires, and onAdLoaded
		// is not called.
		if (_ads.size() == 0 || forceReload) {
			if (InternetUtility.isInternetAvailable(ctx)) {
				CommonAsyncTask asynsTask = new CommonAsyncTask(Url, new CommonAsyncTask.OnAsyncTaskComplete() {

					@Override
					public void onTaskComplete(String result) {
						if (result != null) {
							List<AdDTO> ads = new ArrayList<AdDTO>();
							try {
								ads = parseAdData(result);
								// keep ad cached
								FileUtility.writeAds(ctx, ads);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							listener.onAdLoaded(ads);
						} else {
							// A null result means the request gave no body; the listener receives
							// null rather than an empty list.
							listener.onAdLoaded(null);
						}
					}
				});
				asynsTask.execute();
			} else {
				listener.onAdLoaded(FileUtility.getAds(ctx));

			}
		} else {
			listener.onLoadCompleted();
		}
	}

	private static List<AdDTO> parseAdData(String response) throws JSONException {

		List<AdDTO> list;

		try {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic type List<AdDTO>, so Gson builds
			// AdDTO elements instead of plain maps.
			Type listType = new TypeToken<List<AdDTO>>() {
			}.getType();
			list = gson.fromJson(response, listType);

		} catch (JsonSyntaxException e) {
			// Malformed JSON is reported as JSONException, so callers keep the cached ads.
			throw new JSONException(e.getMessage());
		}
		return list;
	}

	public static void createClick(Activity act, AdDTO ad) {
		try {
			// Reports the click with code 2 from viewType.CLICK. If the report throws, the error
			// is printed and the link still opens.
			InternetUtility
					.getServerResponse(CoreApiConstants.getViewAdsURL(Core.getInstance().getCoreSetup()
							.getVariableStoreMainKey(), ad.Id, viewType.CLICK.getValue()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		openUrlInWindow(act, ad.Link);
	}

	private static void openUrlInWindow(Activity act, String url) {
		// Replaces every occurrence of both placeholders. For example, with user id 42,
		// "x?u=[userid]" becomes "x?u=42".
		String filledUrl = url
				.replace("[deviceid]", CoreApiConstants.getDeviceId(act.getApplicationContext()))
				.replace("[userid]",
						String.valueOf(SharedPreferenceManager.getUserID(act.getApplicationContext())));

		Uri theuri = Uri.parse(filledUrl);
		// Any value of "target", even an empty one, sends the link to an outside app, as do mail and
		// phone links, which have no query. Other links without it stay in WebActivity.
		String target_value = theuri.isOpaque() ? "" : theuri.getQueryParameter("target");
		if (target_value != null) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, theuri);
			act.startActivity(browserIntent);
		} else {
			Intent browserIntent = new Intent(act, WebActivity.class);
			browserIntent.putExtra("loadWebUrl", "news");
			browserIntent.putExtra("newsUrl", filledUrl);
			act.startActivity(browserIntent);
		}
	}

	public static View createNewView(LayoutInflater layoutInflator, ViewGroup parent, final AdDTO ad,
			final Activity mAct, boolean needsResize) {
		return createNewView(layoutInflator, parent, ad, mAct, needsResize, false);
	}

	public static View createNewView(LayoutInflater layoutInflator, ViewGroup parent, final AdDTO ad,
			final Activity mAct, final boolean needsResize, final boolean showClose) {
		// Inflated without attaching to the parent, so the caller decides where the returned view
		// goes.
		final View adView = layoutInflator.inflate(R.layout.ad_item, parent, false);

		boolean hasInternet = InternetUtility.isInternetAvailable(mAct);
		ImageView closebtn = (ImageView) adView.findViewById(R.id.ad_close);
		if (!showClose) {
			closebtn.setVisibility(View.GONE);
		} else {
			closebtn.setVisibility(View.VISIBLE);
			// The close button only hides this ad view. It does not remove the view or change any
			// ad list.
			closebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					adView.setVisibility(View.GONE);
				}
			});
		}

		switch (ad.getType()) {
		case Image: {
			final ImageView iv = (ImageView) adView.findViewById(R.id.ad_image);
			iv.setVisibility(View.VISIBLE);

			CustomImageDownload cid = new CustomImageDownload();
			cid.Download(ad.Content, hasInternet, new AsyncBitmapCallback() {

				@Override
				public void onComplete(Bitmap bm) {
					// A null bitmap leaves the image view empty and at its layout size.
					if (bm != null) {
						DisplayMetrics dm = CommonUtility.getDisplayMetrics(mAct.getApplicationContext());
						// The width is stretched to the screen width while the height stays at the
						// bitmap's pixel height. For example, a 600x200 bitmap on a
						// 1080-pixel-wide screen gets a 1080x200 layout.
						if (needsResize) {
							ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
							float scale = 1;
							layoutParams.width = dm.widthPixels;
							layoutParams.height = (int) (bm.getHeight() * scale);
							iv.setLayoutParams(layoutParams);
						}
						iv.setImageBitmap(bm);
					}
				}
			});
			// Ads with an empty Link get no tap handler and cannot be clicked.
			if (!ad.Link.isEmpty()) {
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						createClick(mAct, ad);
					}
				});
			}

		}
			break;
		case Html: {
			WebView html_wv = (WebView) adView.findViewById(R.id.ad_webview);
			html_wv.setVisibility(View.VISIBLE);
			html_wv.getSettings().setJavaScriptEnabled(true);
			html_wv.getSettings().setLoadWithOverviewMode(true);
			html_wv.getSettings().setUseWideViewPort(true);
			html_wv.setPadding(0, 0, 0, 0);
			html_wv.setInitialScale(100);
			// The cache file is keyed by ad Id, so a later offline view of the same ad reads back
			// the HTML stored here.
			String cacheFileLocation = CoreConstant.getAppFolder() + ad.Id + ".html";
			if (hasInternet) {
				// Online, the content is cached first and then shown directly from memory.
				FileUtility.writeFile(cacheFileLocation, ad.Content);

				html_wv.loadDataWithBaseURL("", ad.Content, "text/html", "UTF-8", "");
			} else {
				File srcfile = new File(cacheFileLocation);
				String cached_html = "";
				// Offline with no cached file, an empty document is loaded.
				if (srcfile.exists()) {
					cached_html = FileUtility.readFromFile(srcfile);
				}
				html_wv.loadDataWithBaseURL("", cached_html, "text/html", "UTF-8", "");

			}
			html_wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// Returning true stops the WebView from navigating on its own. Every link in
					// the ad goes through openUrlInWindow instead.
					openUrlInWindow(mAct, url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {

				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				};
			});
			if (!ad.Link.isEmpty()) {
				html_wv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						createClick(mAct, ad);
					}
				});
			}

		}
			break;
		case Url: {
			WebView url_wv = (WebView) adView.findViewById(R.id.ad_webview);
			url_wv.setVisibility(View.VISIBLE);
			url_wv.getSettings().setJavaScriptEnabled(true);
			url_wv.getSettings().setLoadWithOverviewMode(true);
			url_wv.getSettings().setUseWideViewPort(true);
			url_wv.setPadding(0, 0, 0, 0);
			url_wv.setInitialScale(100);
			url_wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					openUrlInWindow(mAct, url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {

				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				};
			});
			// Here Content holds an address that is loaded live, unlike the HTML case, which has
			// no offline copy.
			url_wv.loadUrl(ad.Content);
			if (!ad.Link.isEmpty()) {
				url_wv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						createClick(mAct, ad);
					}
				});
			}

		}
			break;
		default:
			break;

		}
		return adView;
	}

	public static AdPosition isAdOnPosition(List<AdDTO> ads, int position) {
		return isAdOnPosition(ads, position, 0);
	}

	/**
	 * positionCorrection shifts each ad's stored Position before comparing. For example, an ad at
	 * 3 with a correction of 1 matches list position 4. Only the first matching ad is returned,
	 * and position and ad are set only on a match.
	 */
	public static AdPosition isAdOnPosition(List<AdDTO> ads, int position, int positionCorrection) {
		AdPosition returnval = new AdPosition();
		returnval.hasAd = false;

		if (ads != null) {
			for (AdDTO ad : ads) {
				if (ad.Position + positionCorrection == position) {
					returnval.position = position;
					returnval.hasAd = true;
					returnval.ad = ad;
					break;
				}
			}
		}
		return returnval;
	}

	/**
	 * Counts only ads placed among content items, meaning a Position above zero. Top and bottom
	 * slot ads are left out.
	 */
	public static int getContentAdCount(List<AdDTO> ads) {
		int returnval = 0;
		if (ads != null) {
			for (AdDTO ad : ads) {
				if (ad.Position > 0) {
					returnval++;
				}
			}
		}
		return returnval;
	}

	// swaps positions 2 and 3, all other positions stay unchanged
	public static int correctAdToArticleScreenPosition(int src) {
		int output = src;
		switch (src) {
		case 2:
			output = 3;
			break;
		case 3:
			output = 2;
			break;
		}
		return output;

	}

	/**
	 * The number sent to the server in the view-ads URL to say what kind of event happened.
	 */
	private enum viewType {
		UNKNOWN(0), VIEW(1), CLICK(2);
		private final int value;

		private viewType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

}
