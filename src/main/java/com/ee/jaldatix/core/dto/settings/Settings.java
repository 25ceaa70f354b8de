package com.ee.jaldatix.core.dto.settings;

import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Loads an HTML text of the store server (Call=contact, Call=text) on a CommonAsyncTask. The
 * listener is always called, with null when the request fails or the answer cannot be parsed.
 */
public class Settings {

    public interface OnSettingContactLoadedListener {
        void onSettingContactLoaded(SettingsContactDto contact);
    }

    public static void startLoadingContact(String url, final OnSettingContactLoadedListener listener) {
        CommonAsyncTask asynsTask = new CommonAsyncTask(url, new CommonAsyncTask.OnAsyncTaskComplete() {
            @Override
            public void onTaskComplete(String result) {
                SettingsContactDto contact = null;
                try {
                    contact = new Gson().fromJson(result, SettingsContactDto.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                listener.onSettingContactLoaded(contact);
            }
        });
        asynsTask.execute();
    }
}
