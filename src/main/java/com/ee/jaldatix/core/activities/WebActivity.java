package com.ee.jaldatix.core.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page inside the app. Extra "loadWebUrl" names the page; for "news" (ads, article
 * links, promo pages) extra "newsUrl" holds its address.
 */
public class WebActivity extends Activity {

    private static final String LOAD_WEB_URL = "loadWebUrl";
    private static final String NEWS_URL = "newsUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Links the page opens stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        if ("news".equals(getIntent().getStringExtra(LOAD_WEB_URL))) {
            webView.loadUrl(getIntent().getStringExtra(NEWS_URL));
        }
    }
}
