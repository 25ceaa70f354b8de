/*
 * Fetches a store list from a URL, parses the JSON response into StoreDto objects with Gson and
 * hands the list to the caller's listener. When the task completes, each parsed store may first
 * become a side-menu navigation entry that opens MagazineCoreActivity, gated by the drawer flag in
 * the core setup. A parse failure is logged and yields a null list, which the listener receives as
 * is.
 */
package com.ee.jaldatix.core.dto.store;

import android.util.Log;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.activities.MagazineCoreActivity;
import com.ee.jaldatix.core.manager.navigation.NavMenuDao;
import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;

public class Store {

    public static void startLoadingStores(String storeUrl, final OnStoreLoadedListener listener) {
        Log.d("DEVELOPER-STORE", "startLoadingStores " + storeUrl);
        CommonAsyncTask asynsTask = new CommonAsyncTask(storeUrl, new CommonAsyncTask.OnAsyncTaskComplete() {
            @Override
            public void onTaskComplete(String result) {
                Log.d("DEVELOPER-STORE", "startLoadingStores onTaskComplete");
                List<StoreDto> stores = null;
                try {
                    // stores stays null when parsing fails, which skips the drawer step below and
                    // reaches the listener as null.
                    stores = parseStoreData(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Add one side-menu entry per store, only while the drawer values are not set yet
                Core core = Core.getInstance();
                Log.d("DEVELOPER-STORE", "Store done doing shit");
                if (!core.getCoreSetup().isValuesSetForDrawer()) {
                    if(stores != null  && stores.size() > 0) {
                        for(int i = 0; i < stores.size(); i++) {
                            NavMenuDao navDaoItem = new NavMenuDao(MagazineCoreActivity.class);
                            navDaoItem.setNavigationType(NavMenuDao.NavigationType.SIDE_MENU);
                            navDaoItem.setTitle(stores.get(i).storeTitle);
                            // A store with storeId 7 gets the tag magazine7; the subtype is the
                            // store's index in this response.
                            navDaoItem.setNavigationCallbackTag("magazine"+stores.get(i).storeId);
                            navDaoItem.setSubType(i);
                            core.getNavController().getNavigationOptions().add(navDaoItem);
                            // The flag is set inside the loop but checked only before it, so every
                            // store in this response is added and later responses add none.
                            core.getCoreSetup().setValuesForDrawer(true);
                        }
                    }
                }
                Log.d("DEVELOPER-STORE", "listener.onStoreLoaded");
                listener.onStoreLoaded(stores);
            }
        });
        asynsTask.execute();
    }

    public interface OnStoreLoadedListener {

        void onStoreLoaded(List<StoreDto> stores);
    }

    static boolean isFirstSetup = true;

    private static List<StoreDto> parseStoreData(String response) throws JSONException{
        List<StoreDto> stores = null;
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass carries the List<StoreDto> element type, which a
            // plain class literal cannot, so Gson builds StoreDto elements.
            Type collectionType = new TypeToken<List<StoreDto>>() {}.getType();
            stores = gson.fromJson(response, collectionType);
        } catch (JsonSyntaxException e) {
            // Malformed JSON is logged and null is returned instead of throwing.
            e.printStackTrace();
        }

        return stores;
    }
}
