/* Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener (stubs/): the real SDK is an attribution service that can't be had here. */
package com.appsflyer;

import java.util.Map;

/** Receives install-conversion and app-open attribution data. */
public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
