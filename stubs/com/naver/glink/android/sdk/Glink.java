/* Stand-in for the Naver Cafe SDK's Glink (stubs/): the real SDK is a community service that isn't rebuilt here. */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Naver Cafe. There is no in-app cafe here: startHome opens the cafe's web address
 * (CAFE_URL_PREFIX + cafe id) with an ACTION_VIEW intent. Calls are logged with Log.i under the
 * tag "Glink"; startHome before init only logs.
 */
public final class Glink {

    public static final String TAG = "Glink";
    public static final String CAFE_URL_PREFIX = "https://cafe.naver.com/ca-fe/cafes/";

    private static boolean initialized;
    private static int cafeId;
    private static boolean showWidgetWhenUnloadSdk;

    private Glink() {
    }

    public static synchronized void init(Context context, String clientId, String clientSecret, int cafeId) {
        Glink.cafeId = cafeId;
        initialized = true;
        Log.i(TAG, "init clientId=" + clientId + " cafeId=" + cafeId);
    }

    public static void startHome(Context context) {
        Uri home;
        synchronized (Glink.class) {
            if (!initialized) {
                Log.i(TAG, "startHome ignored: init was not called");
                return;
            }
            home = Uri.parse(CAFE_URL_PREFIX + cafeId);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, home);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Log.i(TAG, "startHome " + home);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "startHome: no app can open " + home);
        }
    }

    /** The stand-in has no floating widget; the choice is only kept and logged. */
    public static synchronized void showWidgetWhenUnloadSdk(Context context, boolean show) {
        showWidgetWhenUnloadSdk = show;
        Log.i(TAG, "showWidgetWhenUnloadSdk " + showWidgetWhenUnloadSdk);
    }
}
