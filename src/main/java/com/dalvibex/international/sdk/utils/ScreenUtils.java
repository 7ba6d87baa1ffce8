/*
 * Reads the screen size and status bar height from the application context's resources. It also
 * renders an activity's decor view into a bitmap, optionally cropped below the status bar.
 */
package com.dalvibex.international.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen size, status bar height and a screenshot of an activity.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        int id = AppUtils.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? AppUtils.getContext().getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The activity's window as a bitmap, with or without the status bar strip.
     */
    public static Bitmap screenShot(Activity activity, boolean withStatusBar) {
        View view = activity.getWindow().getDecorView();
        // Clamping to 1 keeps createBitmap from failing on a view that is not yet laid out and so
        // has a width or height of 0.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The cut is capped at height - 1 so the cropped bitmap keeps at least one row; e.g.
        // height 1 gives top 0, and height 1000 with a 60 px bar gives top 60 and a 940-row
        // result.
        int top = withStatusBar ? 0 : Math.min(getStatusBarHeight(), height - 1);
        return Bitmap.createBitmap(bitmap, 0, top, width, height - top);
    }

    private static DisplayMetrics getDisplayMetrics() {
        return AppUtils.getContext().getResources().getDisplayMetrics();
    }
}
