/* Stand-in for the Adjust SDK's AdjustConfig (stubs/): the real SDK is an attribution service that can't be had here. */
package com.adjust.sdk;

import android.content.Context;

/** Settings handed to Adjust.onCreate. */
public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    final boolean allowSuppressLogLevel;
    boolean sendInBackground;
    LogLevel logLevel = LogLevel.INFO;
    OnAttributionChangedListener onAttributionChangedListener;
    Long appSecretId;

    public AdjustConfig(Context context, String appToken, String environment, boolean allowSuppressLogLevel) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
        this.allowSuppressLogLevel = allowSuppressLogLevel;
    }

    public void setSendInBackground(boolean sendInBackground) {
        this.sendInBackground = sendInBackground;
    }

    /** SUPRESS is taken only when the config was made with allowSuppressLogLevel; otherwise INFO. */
    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel == LogLevel.SUPRESS && !allowSuppressLogLevel ? LogLevel.INFO : logLevel;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }

    /** Only the secret id is kept: nothing is signed here, it is just reported in the log. */
    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        this.appSecretId = secretId;
    }

    boolean isValid() {
        return context != null && appToken != null && !appToken.isEmpty()
                && (ENVIRONMENT_SANDBOX.equals(environment) || ENVIRONMENT_PRODUCTION.equals(environment));
    }
}
