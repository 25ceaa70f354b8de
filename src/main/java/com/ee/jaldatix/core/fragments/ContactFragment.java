/*
 * Shows the store's contact page as HTML in a WebView. When its view is created it shows a
 * progress bar and, if the device is online, asks Settings to load the contact settings for the
 * store main key, with itself as the callback. Offline it shows an alert instead. When the contact
 * data arrives it hides the bar, configures the WebView and renders the returned HTML behind a
 * viewport meta tag.
 */
package com.ee.jaldatix.core.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.CoreSetup;
import com.ee.jaldatix.core.R;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.dto.settings.Settings;
import com.ee.jaldatix.core.dto.settings.SettingsContactDto;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.InternetUtility;

import nl.jaldatix.tagmanager.TagManagerUtil;

public class ContactFragment extends Fragment implements Settings.OnSettingContactLoadedListener {
    private static final String TEL_PREFIX = "Tel:";
    private WebView contactWv;
    private ProgressBar contactProgressBar;
    CoreSetup setup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The setup is fetched here, before onCreateView reads its store main key.
        Core core = Core.getInstance();
        setup = core.getCoreSetup();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contactView = inflater.inflate(R.layout.fragment_contact, container, false);
        initView(contactView);
        contactProgressBar.setVisibility(View.VISIBLE);
        if (InternetUtility.isInternetAvailable(getActivity())) {
            final String settingContactUrl =  CoreApiConstants.getSettingContact(setup.getVariableStoreMainKey(), "");
            Settings.startLoadingContact(settingContactUrl, this);
        } else {
            // Offline, no request is made and the progress bar made visible above stays shown.
            CommonUtility.showAlert(getActivity(), getString(R.string.no_internet_title), getString(R.string.no_internet_message));
        }
        TagManagerUtil.pushScreen(Core.getInstance().getCoreSetup().getAppContext(), "contactScreen", "Contact");
        return contactView;
    }

    private void initView(View contactView) {
        contactWv = (WebView) contactView.findViewById(R.id.contact_tv);
        contactProgressBar = (ProgressBar) contactView.findViewById(R.id.contact_progress_bar);
    }

    @Override
    public void onSettingContactLoaded(SettingsContactDto contacts) {
        // Runs when Settings delivers the contact data; the bar is hidden even when contacts is
        // null, which leaves the WebView blank.
        contactProgressBar.setVisibility(View.GONE);
        contactWv.setHorizontalScrollBarEnabled(false);
        contactWv.getSettings().setJavaScriptEnabled(true);
        contactWv.getSettings().setLoadWithOverviewMode(true);
        contactWv.getSettings().setUseWideViewPort(true);
        contactWv.getSettings().setBuiltInZoomControls(false);
        // ARGB 0x00000000 is fully transparent, so the layout behind the page shows through.
        contactWv.setBackgroundColor(0x00000000);
        contactWv.getSettings().setSupportZoom(false);
        if (contacts != null) {
            // The asset base URL lets relative links in the HTML load from the app's assets, and
            // the prepended viewport tag fits the page to the device width.
            contactWv.loadDataWithBaseURL("file:///android_asset/", "<meta name=\"viewport\" content=\"width=device-width, target-densityDpi=medium-dpi\"/>" + contacts.contactOutput,"text/html", "utf-8",null);
        }
    }
}
