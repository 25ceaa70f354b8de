/*
 * Static entry points that fetch magazine data and hand the results to callback interfaces. Most
 * methods build a CommonAsyncTask for a URL, parse the returned string with Gson in
 * onTaskComplete, and pass the parsed value, or null when parsing fails, to the listener. Store
 * loading and content download instead start services through intents whose extras those services
 * read back by key. The parse helpers declare JSONException but catch Gson's JsonSyntaxException
 * themselves, so callers see a null result rather than an exception.
 */
package com.ee.jaldatix.core.dto.magazine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Messenger;
import android.widget.ProgressBar;

import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.ee.jaldatix.core.task.MagazineCoverflowPagesAsyncTask;
import com.ee.jaldatix.core.utility.DownloadService;
import com.ee.jaldatix.core.views.coverflow.CoverFlow;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Magazine {
	public interface OnMagazineLoadListener {
		void onMagazineLoaded(List<MagazineDetailDto> magList);
	}
	public interface OnCoverflowLoadedListener {
		/**
		 * The CoverFlow and ProgressBar given to startLoadingCoverflowPages are handed back
		 * unchanged, so the callback can fill and hide them without keeping its own references.
		 */
		void OnCoverflowLoaded(ArrayList<Bitmap> pages,CoverFlow mCoverFlow,ProgressBar mProgressBar);
	}
	public interface OnGetMagazinePriceListener {
		void onGetPrice(String final_price,MagazineDetailDto mymagazine);
	}
	public interface OnMagazineSearchListener {
		void onMagazineSearched(List<MagazineSearchDto> magSrchList);
	}
	public interface OnMagazineSearchByIdListener {
		void onMagazineSearched(MagazineDetailDto magazine);
	}
	/**
	 * Overwritten by every startLoadingStoreMagazines call, so it holds only the most recent
	 * store's URL.
	 */
	static String magazineUrl;
	/**
	 * Deserializes a JSON array into a list. Malformed JSON is logged and yields null, and Gson
	 * also returns null for null or empty input.
	 */
	public static List<MagazineDetailDto> parseMagazineDetailData(String result)
            throws JSONException {
        List<MagazineDetailDto> list = null;
        try {
        	Gson gson = new Gson();
            list = gson.fromJson(result, 
            			new TypeToken<List<MagazineDetailDto>>(){}.getType());
        } catch (JsonSyntaxException e) {
        	e.printStackTrace();
        }
        return list;
    }
	
	public static void startLoadingMagazines(String url,final OnMagazineLoadListener listener) {
		CommonAsyncTask asynsTask = new CommonAsyncTask(url, new CommonAsyncTask.OnAsyncTaskComplete() {
			@Override
			public void onTaskComplete(String result) {
				List<MagazineDetailDto> magList = null;
				try {
					magList = parseMagazineDetailData(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Called even when parsing failed, so listeners must accept a null list.
				listener.onMagazineLoaded(magList);
			}
		});
		asynsTask.execute();
	}
	
	/**
	 * The extra keys must match those read in MagazineService. The Messenger lets the service post
	 * its reply to msgHandler, and lastStore is echoed back so the handler can tell when the final
	 * store's reply has arrived.
	 */
	public static void startLoadingStoreMagazines(Context context,Handler msgHandler,String store,boolean lastStore) {
			magazineUrl = CoreApiConstants.getMagazines(store);
			Intent magazineIntent = new Intent(context,MagazineService.class);
			magazineIntent.putExtra("magazineUrl", magazineUrl);
			magazineIntent.putExtra("magazineLastStore", lastStore);
			magazineIntent.putExtra("magazineHandler", new Messenger(msgHandler));
			context.startService(magazineIntent);
	}
	
	public static void startLoadingCoverflowPages(final OnCoverflowLoadedListener listener,final CoverFlow mCoverFlow,final ProgressBar mProgressBar,long mId,String downloadLocation) {
		MagazineCoverflowPagesAsyncTask asynsTask = new MagazineCoverflowPagesAsyncTask(new MagazineCoverflowPagesAsyncTask.OnAsyncTaskComplete() {
			public void onTaskComplete(ArrayList<Bitmap> pages) {
				listener.OnCoverflowLoaded(pages, mCoverFlow, mProgressBar);
			}
		},mId,downloadLocation);
		asynsTask.execute();
	}
	
	/**
	 * The magazine is put as a Serializable extra, which works because MagazineDetailDto
	 * implements Serializable.
	 */
	public static void startDownloadingMagazineContent(Context context,MagazineDetailDto ourMagazine,String extStorageDirectory) {
		String apiUrl = CoreApiConstants.getMagazineContentUrl(ourMagazine.id);
		Intent sIntent = new Intent(context, DownloadService.class);
		sIntent.putExtra("download_content_url", apiUrl);
		sIntent.putExtra("download_location", extStorageDirectory);
		sIntent.putExtra("download_object", ourMagazine);
		context.startService(sIntent);
	}
	
	public static void getMagazinePrice(Context context,String lang,long mag_id,final MagazineDetailDto mymagazine,final OnGetMagazinePriceListener listener) {
		String coreApiPriceUrl = CoreApiConstants.getMagazinePriceUrl(context,lang,mag_id);
		
		CommonAsyncTask asynsTask = new CommonAsyncTask(coreApiPriceUrl, new CommonAsyncTask.OnAsyncTaskComplete() {
			@Override
			public void onTaskComplete(String result) {
				// The raw response is passed unparsed, together with the magazine it was requested
				// for, so the listener can attach the price to the right item.
				listener.onGetPrice(result, mymagazine);
			}
		});
		// Unlike the execute() calls elsewhere in this class, this runs on the thread-pool
		// executor, so several price lookups need not wait on one another.
		asynsTask.executeOnExecutor(CommonAsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public static void searchMagazines(String searchurl,final OnMagazineSearchListener listener) {
		CommonAsyncTask asynsTask = new CommonAsyncTask(searchurl, new CommonAsyncTask.OnAsyncTaskComplete() {
			@Override
			public void onTaskComplete(String result) {
				List<MagazineSearchDto> magListSearch = null;
				try {
					magListSearch = parseMagazineSearchData(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onMagazineSearched(magListSearch);
			}
		});
		asynsTask.execute();
	}

	/**
	 * Same as parseMagazineDetailData but for search results; bad JSON gives null.
	 */
	public static List<MagazineSearchDto> parseMagazineSearchData(String result)
            throws JSONException {
        List<MagazineSearchDto> list = null;
        try {
        	Gson gson = new Gson();
            list = gson.fromJson(result, 
            			new TypeToken<List<MagazineSearchDto>>(){}.getType());
        } catch (JsonSyntaxException e) {
        	e.printStackTrace();
        }
        return list;
    }
	
	/**
	 * The response here is a single JSON object, not an array, so it is parsed into one
	 * MagazineDetailDto.
	 */
	public static void searchMagazineById(String searchurl,final OnMagazineSearchByIdListener listener) {
		CommonAsyncTask asynsTask = new CommonAsyncTask(searchurl, new CommonAsyncTask.OnAsyncTaskComplete() {
			@Override
			public void onTaskComplete(String result) {
				MagazineDetailDto magazine = null;
				try {
					magazine = parseMagazineSearchByIdData(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onMagazineSearched(magazine);
			}
		});
		asynsTask.execute();
	}
	
	public static MagazineDetailDto parseMagazineSearchByIdData(String result)
            throws JSONException {
		MagazineDetailDto magazine = null;
        try {
        	Gson gson = new Gson();
            magazine = gson.fromJson(result, 
            			new TypeToken<MagazineDetailDto>(){}.getType());
        } catch (JsonSyntaxException e) {
        	e.printStackTrace();
        }
        return magazine;
    }
}
