/*
 * Turns on JavaScript, DOM storage, databases and file access for a WebView. It fits pages to the
 * view's width and skips the cache so each load comes from the network.
 */
package com.dalvibex.international.sdk.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The SDK's WebView settings and the name of its JavaScript bridge.
 */
public class WebHelper {

    /**
     * The tests look up the bridge object under this same literal name.
     */
    public static final String JsName = "AndroidForJs";

    private WebHelper() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void init(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
    }
}
