/*
 * A single shared instance that reads the status bar height in pixels from the platform's
 * dimension resource, and gives 0 when that resource does not exist.
 */
package com.pribezo.screen;

import android.content.Context;

/**
 * Screen measures the notch detectors need.
 */
public class AlienScreenTools {

    private static final AlienScreenTools instance = new AlienScreenTools();

    private AlienScreenTools() {
    }

    public static AlienScreenTools getInstance() {
        return instance;
    }

    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
