package com.dalvibex.international.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dalvibex.international.sdk.utils.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsItsUrl() {
        Intent intent = new Intent().putExtra("WEB_URL", "http://127.0.0.1:1/page?a=1").putExtra("WEB_TYPE", WebActivity.TYPE_FLOAT);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(ResourceUtil.getResId("wan_webView"));
        assertEquals("http://127.0.0.1:1/page?a=1", shadowOf(webView).getLastLoadedUrl());
    }
}
