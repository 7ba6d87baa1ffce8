/*
 * Bridges HTTP cookies between HttpURLConnection exchanges and the WebView CookieManager, so
 * cookies received on one request are sent on later requests to the same URL. setCookie copies a
 * response's Set-Cookie headers into the store, and getCookie reads them back for the next
 * request. syncCookie stores a caller-supplied string, and cleanCookie empties the store. Before
 * Lollipop, every access first creates a CookieSyncManager instance.
 */
package com.dalvibex.international.sdk.http;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class CookieUtil {

    private static CookieManager getCookieManager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        return CookieManager.getInstance();
    }

    /**
     * 获取Cookie
     */
    public static String getCookie(Context context, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * 保存到Cookies
     */
    public static boolean setCookie(@NonNull Context context, @NonNull HttpURLConnection conn) {
        // 获取Cookie
        Map<String, List<String>> headerFields = conn.getHeaderFields();
        // The lookup uses the exact key "Set-Cookie". A null or empty list skips storage and
        // returns false.
        List<String> setCookies = headerFields.get("Set-Cookie");
        if (setCookies != null && setCookies.size() > 0) {
            StringBuilder tempStr = new StringBuilder();
            // The Set-Cookie values are joined with ";" only to see that one holds text; each is
            // stored by its own setCookie call under the request URL.
            for (String cookie : setCookies) {
                if (tempStr.length() == 0) {
                    tempStr = new StringBuilder(cookie);
                } else {
                    tempStr.append(";").append(cookie);
                }
            }
            Log.i("Cookie", "received " + setCookies.size() + " cookie header(s)");
            if (tempStr.length() > 0) {
                CookieManager cookieManager = getCookieManager(context);
                String url = conn.getURL().toString();
                for (String cookie : setCookies) {
                    cookieManager.setCookie(url, cookie);
                }
                // Returns true when the store now holds any cookie for the URL, so cookies stored
                // earlier can also make it true.
                return !TextUtils.isEmpty(cookieManager.getCookie(url));
            }
        }
        return false;
    }

    /**
     * 清除Cookie
     */
    public static void cleanCookie(Context context) {
        getCookieManager(context).removeAllCookie();
    }

    /**
     * 初始化+保存Cookie
     */
    public static boolean syncCookie(Context context, String url, String cookieStr) {
        CookieManager cookieManager = getCookieManager(context);
        cookieManager.setCookie(url, cookieStr);
        String cookie = cookieManager.getCookie(url);
        // As with setCookie, success means the store returns a non-empty cookie string for the url
        // afterwards, not that this exact cookieStr was accepted.
        return !TextUtils.isEmpty(cookie);
    }
}
