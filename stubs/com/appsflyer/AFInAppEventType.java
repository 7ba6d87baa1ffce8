/* Stand-in for the AppsFlyer SDK's AFInAppEventType (stubs/): the real SDK is an attribution service that can't be had here. */
package com.appsflyer;

/** Names of standard in-app events. */
public final class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";

    private AFInAppEventType() {
    }
}
