/* Stand-in for the AppsFlyer SDK's AFInAppEventParameterName (stubs/): the real SDK is an attribution service that can't be had here. */
package com.appsflyer;

/** Names of standard in-app event parameters. */
public final class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";

    private AFInAppEventParameterName() {
    }
}
