/*
 * Writes SDK messages to the Android log under one fixed tag, each prefixed with
 * Constants.SDK_TAG; showSdkInfo prints the tag, version and API base URL between banner lines.
 */
package com.dalvibex.international.sdk.utils;

import android.util.Log;

import com.dalvibex.international.sdk.config.Constants;

public class LogUtil {
    private static String TAG = Constants.SDK_TAG + "Sdk";

    private LogUtil() {
    }

    public static void e(String msg) {
        Log.e(TAG, Constants.SDK_TAG + " --> : " + msg);
    }

    public static void i(String msg) {
        Log.i(TAG, Constants.SDK_TAG + " --> : " + msg);
    }

    public static void showSdkInfo() {
        i("************************");
        i("TAG: " + Constants.SDK_TAG);
        i("VERSION: " + Constants.SDK_VERSION);
        i("URL: " + Constants.API_BASE);
        i("************************");
    }
}
