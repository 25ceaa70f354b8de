/*
 * Shows the store's FAQ page. When the view is created, it starts a settings request for the FAQ
 * URL of the store's main key. The answer comes back in onSettingContactLoaded, which configures
 * the WebView and loads the HTML with a viewport tag in front. When the device is offline, no
 * request is made and an alert is shown instead. The screen view is recorded in either case.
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

/**
 * Shows the store's help (FAQ) HTML in a WebView, in the contact page's layout. The content is
 * fetched only when the device is online.
 */
public class HelpFragment extends Fragment implements Settings.OnSettingContactLoadedListener {
    private WebView helpWv;
    private ProgressBar helpProgressBar;
    /**
     * Read in onCreate and used in onCreateView to build the FAQ URL.
     */
    CoreSetup setup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The setup must be set before onCreateView runs, because that is where the URL is built
        // from it.
        setup = Core.getInstance().getCoreSetup();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The contact page's layout is reused; in it, contact_tv is a WebView.
        View helpView = inflater.inflate(R.layout.fragment_contact, container, false);
        helpWv = (WebView) helpView.findViewById(R.id.contact_tv);
        helpProgressBar = (ProgressBar) helpView.findViewById(R.id.contact_progress_bar);
        // The bar is hidden only in onSettingContactLoaded, which runs only after a request has
        // been started.
        helpProgressBar.setVisibility(View.VISIBLE);
        if (InternetUtility.isInternetAvailable(getActivity())) {
            String settingFaqUrl = CoreApiConstants.getSettingFaq(setup.getVariableStoreMainKey(), "");
            Settings.startLoadingContact(settingFaqUrl, this);
        } else {
            // When offline, the alert is the only feedback the user gets.
            CommonUtility.showAlert(getActivity(), getString(R.string.no_internet_title), getString(R.string.no_internet_message));
        }
        // The screen is recorded whether or not content was requested.
        TagManagerUtil.pushScreen(Core.getInstance().getCoreSetup().getAppContext(), "helpScreen", "Help");
        return helpView;
    }

    @Override
    public void onSettingContactLoaded(SettingsContactDto help) {
        helpProgressBar.setVisibility(View.GONE);
        helpWv.setHorizontalScrollBarEnabled(false);
        helpWv.getSettings().setJavaScriptEnabled(true);
        helpWv.getSettings().setLoadWithOverviewMode(true);
        helpWv.getSettings().setUseWideViewPort(true);
        helpWv.getSettings().setBuiltInZoomControls(false);
        // A fully transparent colour lets the layout's background show through the page.
        helpWv.setBackgroundColor(0x00000000);
        helpWv.getSettings().setSupportZoom(false);
        // A null answer leaves the WebView empty; only the progress bar is hidden.
        if (help != null) {
            // The viewport meta tag sizes the page to the device width together with the
            // wide-viewport setting. The asset base URL makes relative references resolve inside
            // the app's assets.
            helpWv.loadDataWithBaseURL("file:///android_asset/", "<meta name=\"viewport\" content=\"width=device-width, target-densityDpi=medium-dpi\"/>" + help.contactOutput, "text/html", "utf-8", null);
        }
    }
}
