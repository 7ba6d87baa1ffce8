/* Stand-in for the Facebook SDK's AppLinkData (stubs/): the real SDK is an app-links service that can't be had here. */
package com.facebook.applinks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Deferred app link lookup. There is no install-referral service here, so there is never a
 * deferred link: the handler is answered with null, on the main looper.
 */
public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private AppLinkData() {
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        if (completionHandler == null) {
            throw new IllegalArgumentException("completionHandler must not be null");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(null);
            }
        });
    }
}
