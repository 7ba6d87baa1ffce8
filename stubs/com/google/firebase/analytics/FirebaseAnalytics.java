/* Stand-in for Firebase Analytics (stubs/): Firebase Analytics is not served here, so this is a small replacement. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

/**
 * Firebase Analytics events. Nothing is sent anywhere; each event is written with Log.i under the
 * tag "FirebaseAnalytics" as "logEvent event=&lt;name&gt; params={k1=v1, k2=v2}" (keys sorted,
 * "{}" for no parameters).
 */
public final class FirebaseAnalytics {

    public static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Names and parameters go unchecked here, while Firebase drops invalid ones, such as event
     * names over 40 characters.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder("{");
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(key).append('=').append(params.get(key));
            }
        }
        sb.append('}');
        Log.i(TAG, "logEvent event=" + name + " params=" + sb);
    }

    public static final class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";

        private Event() {
        }
    }

    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";

        private Param() {
        }
    }
}
