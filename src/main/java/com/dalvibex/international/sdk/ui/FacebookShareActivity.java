/*
 * Runs FacebookSdk's share flow in its own activity. openFacebookShareView puts the WebView,
 * message and URL in static fields and starts the activity, whose onCreate passes them to
 * FacebookSdk, so a second open before the first onCreate replaces the values. onActivityResult
 * hands results to FacebookSdk so the share can complete.
 */
package com.dalvibex.international.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalvibex.international.sdk.othersdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;

public class FacebookShareActivity extends Activity {

    /**
     * Static because the Intent carries no extras; this is how the values reach onCreate.
     */
    private static String shareMsg;
    private static String shareUrl;
    private static WebView fqWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("wan_facebook_share"));

        FacebookSdk.registerShareListener(this, fqWebview);
        FacebookSdk.share(this, shareMsg, shareUrl);
    }

    public static void openFacebookShareView(Activity context, WebView webView, String msg, String url){
        // A null or empty URL only logs, and no activity is started.
        if (TextUtils.isEmpty(url)) {
            LogUtil.i("shareUrl is null");
            return;
        }

        fqWebview = webView;
        shareMsg = msg;
        shareUrl = url;

        Intent intent = new Intent(context, FacebookShareActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page's WebView is let go with the finished share screen, so its activity isn't kept.
        if (isFinishing()) fqWebview = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookSdk.onActivityResult(requestCode, resultCode, data);
    }
}
