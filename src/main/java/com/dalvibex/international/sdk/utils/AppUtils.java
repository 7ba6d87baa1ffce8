/*
 * Holds the application context, which init must set before any other method here runs. The other
 * methods read the app's label, version code and version name from the package manager, and the
 * default locale's language and country.
 */
package com.dalvibex.international.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.Locale;

/**
 * The application context, set once by the SDK's Application, and the game's app details.
 */
public class AppUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private AppUtils() {
    }

    public static void init(Context appContext) {
        // Keeping the application context rather than the one passed in stops this static field
        // from holding an activity.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppName() {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static int getVersionCode() {
        // The version code falls back to 0, and the version name falls back to "", when the
        // package lookup fails and getPackageInfo gives null.
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    private static PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtil.e("package info error: " + e.getMessage());
            return null;
        }
    }
}
