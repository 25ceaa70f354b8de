/*
 * Builds the settings screen: a version label and, unless articles are disabled, two lists of
 * switches with one row per entry in CoreConstant.categories, one list for sections and one for
 * notifications. Each list's preference in shared preferences holds the category names the user
 * switched off, and a switch starts checked unless its category is in that saved list. One
 * onCheckedChanged handler serves every switch, telling the groups apart by tag prefix and finding
 * the category from the view id, then writing the whole updated list back.
 */
package com.ee.jaldatix.core.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.R;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;

import java.util.ArrayList;

import nl.jaldatix.tagmanager.TagManagerUtil;

public class SettingFragment extends Fragment implements CompoundButton.OnCheckedChangeListener{

    private LinearLayout sectionMainLl, notificationMainLl;
    private Switch settingSwitch;
    private TextView versionTv;
    private ViewGroup parentView;
    private Switch notificationSwitch;
    private CheckBox sectionCb;
    private PackageInfo info;
    /**
     * Category names the user switched off, as stored in shared preferences; a missing preference
     * becomes an empty list below.
     */
    private ArrayList<String> sectionPrefList, notificationList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View settingsView = inflater.inflate(R.layout.fragment_setting, container, false);
        // The container is kept so that rows inflated later get its layout params while staying
        // unattached, since attach is false.
        parentView = container;
        sectionPrefList = SharedPreferenceManager.getSettingsPref(Core.getInstance().getCoreSetup().getAppContext());
        notificationList = SharedPreferenceManager.getNotificationPref(Core.getInstance().getCoreSetup().getAppContext());
        if(sectionPrefList == null){
            sectionPrefList = new ArrayList<>();
        }
        if(notificationList == null){
            notificationList = new ArrayList<>();
        }

        initView(settingsView);
        TagManagerUtil.pushScreen(Core.getInstance().getCoreSetup().getAppContext(), "settingsScreen", "Settings");
        return settingsView;
    }

    private void initView(View settingsView){
        sectionMainLl = (LinearLayout)settingsView.findViewById(R.id.section_main_ll);
        notificationMainLl = (LinearLayout)settingsView.findViewById(R.id.notification_main_ll);
        versionTv = (TextView)settingsView.findViewById(R.id.version_tv);
        versionTv.setText(getString(R.string.version_value));

        if (!CoreConstant.DisableArticles) {
            // j <= length - 1 is the same bound as j < length: one row per category, in array
            // order.
            for(int j=0; j<=CoreConstant.categories.length-1; j++){
                LayoutInflater inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                View sectionItemView = inflater.inflate(R.layout.setting_content, parentView, false);
                TextView categoryTv = (TextView)sectionItemView.findViewById(R.id.settings_tv);
                categoryTv.setText(CoreConstant.categories[j] + "    ");
                settingSwitch = (Switch) sectionItemView.findViewById(R.id.settings_switch);
                // The id is the category index, which onCheckedChanged uses to find the category.
                // The notification switches follow on from n, so each switch keeps its own saved
                // state; the tag prefix is what separates the two groups.
                settingSwitch.setId(j);
                settingSwitch.setTag("section_"+CoreConstant.categories[j]);
                // A switch starts off only when its category is in the saved off list, so a
                // category not yet saved is on by default.
                if(sectionPrefList != null && sectionPrefList.contains(CoreConstant.categories[j])){
                    settingSwitch.setChecked(false);
                }else{
                    settingSwitch.setChecked(true);
                }
                // Attached after setChecked, so setting the initial state does not fire
                // onCheckedChanged and rewrite the preferences.
                settingSwitch.setOnCheckedChangeListener(this);
                sectionMainLl.addView(sectionItemView);
            }

            for(int j=0; j<=CoreConstant.categories.length-1; j++){
                LayoutInflater inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                View sectionItemView = inflater.inflate(R.layout.setting_content, parentView, false);
                TextView categoryTv = (TextView)sectionItemView.findViewById(R.id.settings_tv);
                categoryTv.setText(CoreConstant.categories[j] + "    ");
                notificationSwitch = (Switch) sectionItemView.findViewById(R.id.settings_switch);
                // With 4 categories the notification ids run from 4 to 7, and j = 1 gets id 5.
                notificationSwitch.setId(CoreConstant.categories.length + j);
                notificationSwitch.setTag("notification_"+CoreConstant.categories[j]);
                if(notificationList != null && notificationList.contains(CoreConstant.categories[j])){
                    notificationSwitch.setChecked(false);
                }else{
                    notificationSwitch.setChecked(true);
                }
                notificationSwitch.setOnCheckedChangeListener(this);
                notificationMainLl.addView(sectionItemView);
            }
        }else{
            sectionMainLl.setVisibility(View.GONE);
            notificationMainLl.setVisibility(View.GONE);
            TextView sectionTitle = (TextView)settingsView.findViewById(R.id.section_tv);
            TextView notificationTitle = (TextView)settingsView.findViewById(R.id.notication_tv);
            sectionTitle.setVisibility(View.GONE);
            notificationTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        String settingTag = v.getTag().toString();

        // Section switches use their id directly as the category index.
        if(settingTag.contains("section_")) {
            if (isChecked) {
                // Checking removes the category from the off list, and unchecking adds it back.
                sectionPrefList.remove(CoreConstant.categories[v.getId()]);
                SharedPreferenceManager.setSettingsPref(Core.getInstance().getCoreSetup().getAppContext(), sectionPrefList);
            } else {
                sectionPrefList.add(CoreConstant.categories[v.getId()]);
                SharedPreferenceManager.setSettingsPref(Core.getInstance().getCoreSetup().getAppContext(), sectionPrefList);
            }
        }else if(settingTag.contains("notification_")){
            if (isChecked) {
                // Notification ids are offset by the category count: with 4 categories, id 5 maps
                // back to index 1.
                notificationList.remove(CoreConstant.categories[v.getId() - CoreConstant.categories.length]);
                SharedPreferenceManager.setNotificationPref(Core.getInstance().getCoreSetup().getAppContext(), notificationList);
            } else {
                notificationList.add(CoreConstant.categories[v.getId() - CoreConstant.categories.length]);
                SharedPreferenceManager.setNotificationPref(Core.getInstance().getCoreSetup().getAppContext(), notificationList);
            }
        }
    }
}
