/*
 * Keeps http and https navigation inside the WebView. Any other scheme is parsed as an intent URI
 * and handed to the system, limited to browsable targets.
 */
package com.dalvibex.international.sdk.web;

import android.content.Intent;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WanWebViewClient extends WebViewClient {

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The default handling cancels the load on an SSL error.
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * 非 http/https 链接交给系统中对应的应用处理
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // 只允许打开可从浏览器启动的页面，不允许网页指定具体组件
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector stops the page from naming an exact target
                // activity.
                intent.setComponent(null);
                intent.setSelector(null);
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.getMessage();
            }
            // Returning true keeps the WebView from loading these schemes, even when parsing or
            // launching failed and the exception was swallowed.
            return true;
        }
        return false;
    }


    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
    }
}
