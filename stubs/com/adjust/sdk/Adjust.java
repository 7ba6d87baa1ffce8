/* Stand-in for the Adjust SDK's Adjust (stubs/): the real SDK is an attribution service that can't be had here. */
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Adjust tracking. Nothing is sent anywhere; every call is written with Log.i under the tag
 * "Adjust" (whatever the configured LogLevel), events as
 * <pre>
 * trackEvent token=&lt;t&gt; revenue=&lt;r&gt; currency=&lt;c&gt; orderId=&lt;o&gt; callbackParams={k1=v1, k2=v2}
 * trackEvent dropped (onCreate not called) token=&lt;t&gt;
 * </pre>
 * with unset values shown as null and parameter keys in sorted order. After a valid onCreate,
 * the attribution listener, if any, is told once (on the main looper) that the install is
 * organic.
 */
public final class Adjust {

    public static final String TAG = "Adjust";

    private static AdjustConfig config;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        if (config != null) {
            Log.i(TAG, "onCreate ignored: already created");
            return;
        }
        if (adjustConfig == null || !adjustConfig.isValid()) {
            Log.i(TAG, "onCreate ignored: invalid config");
            return;
        }
        config = adjustConfig;
        Log.i(TAG, "onCreate appToken=" + config.appToken + " environment=" + config.environment
                + " logLevel=" + config.logLevel + " sendInBackground=" + config.sendInBackground
                + " appSecretId=" + config.appSecretId);

        final OnAttributionChangedListener listener = config.onAttributionChangedListener;
        if (listener != null) {
            final AdjustAttribution organic = new AdjustAttribution();
            organic.trackerName = "Organic";
            organic.network = "Organic";
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAttributionChanged(organic);
                }
            });
        }
    }

    /**
     * The SDK's onResume and onPause drive its session tracking; this stub only logs them.
     */
    public static synchronized void onResume() {
        Log.i(TAG, config == null ? "onResume dropped (onCreate not called)" : "onResume");
    }

    public static synchronized void onPause() {
        Log.i(TAG, config == null ? "onPause dropped (onCreate not called)" : "onPause");
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (event == null) {
            Log.i(TAG, "trackEvent dropped: null event");
            return;
        }
        if (config == null) {
            Log.i(TAG, "trackEvent dropped (onCreate not called) token=" + event.eventToken);
            return;
        }
        Log.i(TAG, "trackEvent token=" + event.eventToken + " revenue=" + event.revenue
                + " currency=" + event.currency + " orderId=" + event.orderId
                + " callbackParams=" + event.callbackParameters);
    }
}
