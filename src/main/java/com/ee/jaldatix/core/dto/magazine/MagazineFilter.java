/*
 * Keeps magazine category filters. It loads them from the categories API for a CategoryType,
 * caches the latest list in a singleton together with its type, and saves it through FileUtility
 * so it can be read offline. startLoadingFilters goes to the network only when the internet check
 * passes and otherwise answers from getFilters, which uses memory when the type matches and the
 * saved file when it does not. Category names are also copied into CoreConstant.categories. The
 * user's selected filter ids are stored as one delimited string in the default shared preferences.
 */
package com.ee.jaldatix.core.dto.magazine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MagazineFilter {
	/**
	 * getValue supplies the numeric code sent in the categories URL, for example 2 for ARTICLE.
	 */
	public static enum CategoryType {
        UNKNOWN(0),
        EDITION(1),
		ARTICLE(2),
        BOOK(3);

        private final int value;

        CategoryType(int val) {
            this.value = val;
        }

        public int getValue() {
            return this.value;
        }
    }

	public interface OnMagazineFilterLoadedListener {
		void onMagazineFilterLoaded(List<MagazineFilterDto> filterList);
	}

	/**
	 * Created eagerly. _filters and _filtersType are meant to describe the same list, and only
	 * setFilters updates both.
	 */
	private static MagazineFilter singleton = new MagazineFilter();
	
    public static MagazineFilter getInstance() { return singleton; }
    
    private List<MagazineFilterDto> _filters;
    private CategoryType _filtersType;
    
    public List<MagazineFilterDto> getFiltersProperty() { return _filters; }

    /**
     * Leaves _filtersType unchanged, so getFilters will report this list under whatever type was
     * set last.
     */
    public void setFiltersProperty(List<MagazineFilterDto> value) { _filters = value; }
    
    /**
     * Updates the in-memory cache first, then writes the same list to storage for that type.
     */
    public static void setFilters(Context ctx, List<MagazineFilterDto> filters, CategoryType filtertype){
    	getInstance().setFiltersProperty(filters);
    	getInstance()._filtersType = filtertype;
    			
		FileUtility.saveCategories(ctx, filters, filtertype);
    }

	/**
	 * Loads ARTICLE filters and copies their names in order. A null list leaves the previous
	 * CoreConstant.categories untouched.
	 */
	public static void startLoadingCategories(){
		startLoadingFilters(CategoryType.ARTICLE, new OnMagazineFilterLoadedListener() {
			@Override
			public void onMagazineFilterLoaded(List<MagazineFilterDto> filterList) {
				if (filterList != null) {
					CoreConstant.categories = new String[filterList.size()];
					for (int i = 0; i < filterList.size(); i++) {
						CoreConstant.categories[i] = filterList.get(i).Name;
					}
				}
			}
		});
	}

	/**
	 * Synchronous form of the same copy: filters named "News" and "Sport" give a two-element array
	 * in that order.
	 */
	public static void setCategories(List<MagazineFilterDto> filterList){
		if (filterList != null) {
			CoreConstant.categories = new String[filterList.size()];
			for (int i = 0; i < filterList.size(); i++) {
				CoreConstant.categories[i] = filterList.get(i).Name;
			}
		}
	}
    
    /**
     * The in-memory list is returned for the filtertype it was set for. Another type is read
     * from its file.
     */
    public static List<MagazineFilterDto> getFilters(Context ctx, CategoryType filtertype){
		List<MagazineFilterDto> filters = getInstance().getFiltersProperty();
		// A null in-memory list also falls back to the file.
		if (filters == null || getInstance()._filtersType != filtertype){
			filters = FileUtility.getCategories(ctx, filtertype);
		}

		return filters;
	}

	private final static String localStorageString = "SelectedFilters";
	/**
	 * Must be the same for saving and reading, since the stored ids are split back apart on it.
	 */
	private final static String localStorageDelimiter = ", ";

	/**
	 * For example, ids [3, 7] are stored as "3, 7". commit writes synchronously before returning.
	 */
	public static void saveSelectedFilters(Context ctx, List<Integer> filterIds){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(localStorageString,
                TextUtils.join(localStorageDelimiter, filterIds));
		editor.commit();
	}

	public static List<Integer> getSelectedFilters(Context ctx){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// With nothing saved, the split of "" gives an empty array, so the result is an empty
		// list. "3, 7" gives [3, 7].
		String[] strings = TextUtils.split(
				preferences.getString(localStorageString, ""),
				localStorageDelimiter);
		List<Integer> list = new ArrayList<Integer>();
		int sizelen = strings.length;
		if(sizelen > 0){
			for (int i = 0; i < sizelen; i++) {
				list.add(Integer.parseInt(strings[i]));
			}
			return list;
		}

		return list;
	}

	public static void startLoadingFilters(final CategoryType filtertype, final OnMagazineFilterLoadedListener listener){

		// With no connection, the listener is called at once on this thread with the cached or
		// saved list.
		if (InternetUtility.isInternetAvailable(Core.getInstance().getCoreSetup().getAppContext())) {
			String catUrl = CoreApiConstants.getCategoriesUrl(Core.getInstance().getCoreSetup().getVariableStoreMainKey(), filtertype.getValue(), false);
			CommonAsyncTask asynsTask = new CommonAsyncTask(catUrl, new CommonAsyncTask.OnAsyncTaskComplete() {
				@Override
				public void onTaskComplete(String result) {
					// A null response reaches the listener as null and leaves the cache alone. A
					// response that fails to parse still goes through setFilters as a null list.
					if (result != null) {
						List<MagazineFilterDto> catAll = null;
						try {
							catAll = parseFilterData(result);
							setFilters(Core.getInstance().getCoreSetup().getAppContext(), catAll, filtertype);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						listener.onMagazineFilterLoaded(catAll);
					} else {
						listener.onMagazineFilterLoaded(null);
					}
				}
			});
			asynsTask.execute();
		} else {
			listener.onMagazineFilterLoaded(getFilters(Core.getInstance().getCoreSetup().getAppContext(), filtertype));
		}

	}
	
	/**
	 * Expects a JSON array of filters; bad JSON is logged and gives null.
	 */
	private static List<MagazineFilterDto> parseFilterData(String result) throws JSONException  {
		List<MagazineFilterDto> list = null;
        try {
        	Gson gson = new Gson();
            list= gson.fromJson(result, 
            			new TypeToken<List<MagazineFilterDto>>(){}.getType());
        } catch (JsonSyntaxException e) {
        	e.printStackTrace();
        }
	    return list;
	}
}
