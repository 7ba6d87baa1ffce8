/* Stand-in for the Facebook SDK's AppEventsLogger (stubs/): the real SDK is an analytics service that can't be had here. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeSet;

/**
 * Facebook app events. Nothing is sent anywhere; every event is written with Log.i under the tag
 * "FacebookAppEvents" as
 * <pre>
 * logEvent appId=&lt;id&gt; event=&lt;name&gt; params={k1=v1, k2=v2}
 * logEvent appId=&lt;id&gt; event=&lt;name&gt; valueToSum=&lt;value&gt; params={...}
 * logPurchase appId=&lt;id&gt; amount=&lt;amount&gt; currency=&lt;ISO code&gt; params={...}
 * </pre>
 * with parameter keys in sorted order.
 */
public class AppEventsLogger {

    public static final String TAG = "FacebookAppEvents";

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * The context is ignored in this stub, unlike the real logger, which uses it to queue and send
     * events.
     */
    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "logEvent appId=" + applicationId + " event=" + eventName
                + " params=" + format(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "logEvent appId=" + applicationId + " event=" + eventName
                + " valueToSum=" + valueToSum + " params=" + format(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i(TAG, "logPurchase appId=" + applicationId + " amount=" + purchaseAmount
                + " currency=" + (currency == null ? null : currency.getCurrencyCode())
                + " params=" + format(parameters));
    }

    private static String format(Bundle bundle) {
        StringBuilder sb = new StringBuilder("{");
        if (bundle != null) {
            for (String key : new TreeSet<>(bundle.keySet())) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(key).append('=').append(bundle.get(key));
            }
        }
        return sb.append('}').toString();
    }
}
