/*
 * Supplies a WebChromeClient whose file-chooser hooks do nothing. onShowFileChooser returns true,
 * telling the WebView the request is handled, but the callback is never invoked.
 */
package com.dalvibex.international.sdk.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WanWebChromeClient extends WebChromeClient {


    public void openFileChooser(ValueCallback<Uri> uploadFile) {

    }

    public void openFileChooser(ValueCallback uploadFile, String acceptType) {

    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {

    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        return true;
    }
}
