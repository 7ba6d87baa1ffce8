package com.dalvibex.international.sdk.floatview;

import android.content.Context;

import com.dalvibex.international.sdk.bean.FloatInfo;

/**
 * Holds the one logo float view; creating again while one exists does nothing.
 */
public class FloatManager {

    private static volatile FloatView logoFloatView = null;

    public static void createLogoFloatView(Context context,FloatInfo floatInfo){
        if (logoFloatView == null) {
            logoFloatView = new FloatView(context,floatInfo);
        }
    }

    public static void removeLogoFloatView(){
        if (logoFloatView != null) {
            logoFloatView.removeMenu();
            logoFloatView.remove();
            logoFloatView = null;
        }
    }

    /**
     * Closing the menu restarts the 5-second auto-hide timer.
     */
    public static void removeMenuView(){
        if (logoFloatView != null) {
            logoFloatView.cancelTimerTask();
            logoFloatView.removeMenu();
            logoFloatView.startTimerTask();
        }
    }

    public static void stopTimer(){
        if (logoFloatView != null) {
            logoFloatView.cancelTimerTask();
        }
    }

    public static void startTimer(){
        if (logoFloatView != null) {
            logoFloatView.startTimerTask();
        }
    }
}
