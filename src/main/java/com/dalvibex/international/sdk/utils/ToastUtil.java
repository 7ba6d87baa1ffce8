/*
 * Shows messages through one shared Toast, created from the app context on first use. Later calls
 * reset its text and duration and show that same instance again.
 */
package com.dalvibex.international.sdk.utils;

import android.widget.Toast;

public class ToastUtil {
    /**
     * Null until the first show call creates it.
     */
    private static Toast toast;

    private ToastUtil() {
    }

    public static void showShort(String msg) {
        if (toast == null) {
            toast = Toast.makeText(AppUtils.getContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showLong(String msg) {
        if (toast == null) {
            toast = Toast.makeText(AppUtils.getContext(), msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }
}
