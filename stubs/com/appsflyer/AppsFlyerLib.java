/* Stand-in for the AppsFlyer SDK's AppsFlyerLib (stubs/): the real SDK is an attribution service that can't be had here. */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * AppsFlyer tracking. Nothing is sent anywhere; every call is written with Log.i under the tag
 * "AppsFlyer". Events are tracked only after init(...) and then startTracking(...):
 * <pre>
 * trackEvent event=&lt;name&gt; params={k1=v1, k2=v2}
 * trackEvent dropped (tracking not started) event=&lt;name&gt;
 * </pre>
 * with parameter keys in sorted order.
 */
public class AppsFlyerLib {

    public static final String TAG = "AppsFlyer";

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private String uninstallSenderId;
    private String imei;
    private String androidId;
    private boolean tracking;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized void enableUninstallTracking(String senderId) {
        uninstallSenderId = senderId;
        Log.i(TAG, "enableUninstallTracking senderId=" + senderId);
    }

    /**
     * The conversion listener is never called in this stub; the real SDK delivers install
     * conversion data to it.
     */
    public synchronized void init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        Log.i(TAG, "init devKey=" + devKey + " conversionListener=" + (conversionListener != null));
    }

    public synchronized void setImeiData(String imei) {
        this.imei = imei;
        Log.i(TAG, "setImeiData imei=" + imei);
    }

    public synchronized void setAndroidIdData(String androidId) {
        this.androidId = androidId;
        Log.i(TAG, "setAndroidIdData androidId=" + androidId);
    }

    public synchronized void startTracking(Application application) {
        if (devKey == null) {
            Log.i(TAG, "startTracking ignored: init was not called");
            return;
        }
        tracking = true;
        Log.i(TAG, "startTracking devKey=" + devKey + " imei=" + imei + " androidId=" + androidId
                + " uninstallSenderId=" + uninstallSenderId);
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!tracking) {
            Log.i(TAG, "trackEvent dropped (tracking not started) event=" + eventName);
            return;
        }
        Log.i(TAG, "trackEvent event=" + eventName + " params=" + format(eventValues));
    }

    private static String format(Map<String, Object> values) {
        Map<String, Object> sorted = new TreeMap<>();
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                sorted.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.append('}').toString();
    }
}
