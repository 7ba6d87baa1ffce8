/*
 * Answers network questions through the ConnectivityManager of AppUtils' context: whether a
 * connection is up, whether the active network is Wi-Fi, and a text label for the network type.
 * openSetting sends the user to the wireless settings screen. A missing system service counts as
 * no network or an unknown type instead of an error.
 */
package com.dalvibex.international.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class NetUtils {
    private NetUtils() {
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != cm) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Requires both isConnected and the CONNECTED state; with no active network info is
            // null and the result is false.
            if (null != info && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }

        return false;
    }

    public static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager)
                AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Only the type is checked, so a Wi-Fi network that is still connecting also counts.
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }

        return false;
    }

    public static void openSetting(Activity activity) {
        // The explicit Settings component is tried first, and both launches use request code 0.
        Intent wifiSettingsIntent = new Intent("/");
        wifiSettingsIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"));
        wifiSettingsIntent.setAction("android.intent.action.VIEW");
        try {
            activity.startActivityForResult(wifiSettingsIntent, 0);
        } catch (ActivityNotFoundException e) {
            // Settings apps without this component still answer the public wireless action.
            activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
        }
    }

    public static String getNetType() {
        try {
            Context context = AppUtils.getContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                // "未知" is also returned on any exception and for connection types other than Wi-Fi
                // and mobile.
                return "未知";
            }
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null || !activeNetInfo.isConnected()) {
                return "未连接网络";
            }
            //获取网络类型，如果为WIFI
            int type = activeNetInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return "Wi-Fi";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Only three mobile subtypes get a label: IDEN as 2G, HSPAP as 3G and LTE as 4G;
                // every other one falls through to "未知".
                int networkType = telephonyManager != null ? telephonyManager.getNetworkType() : TelephonyManager.NETWORK_TYPE_UNKNOWN;
                if (networkType == TelephonyManager.NETWORK_TYPE_IDEN) {
                    return "2G";
                } else if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return "4G";
                } else if (networkType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                    return "3G";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "未知";
    }

}
