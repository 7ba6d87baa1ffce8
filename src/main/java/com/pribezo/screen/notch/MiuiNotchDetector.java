/*
 * Treats the whole status-bar strip as the cutout area: hasNotch reads a system property, and
 * getNotchRects returns one strip as thick as the status bar along the edge the current rotation
 * makes the top.
 */
package com.pribezo.screen.notch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Surface;
import android.view.Window;

import com.pribezo.screen.AlienScreenTools;
import com.pribezo.screen.SystemProperties;

import java.util.ArrayList;
import java.util.List;

public class MiuiNotchDetector implements NotchDetector {
    public MiuiNotchDetector() {
    }

    @Override
    public boolean hasNotch(Window window) {
        // Only the exact value "1" counts; any other value, including null, gives false.
        return "1".equals(SystemProperties.getInstance().get("ro.miui.notch"));
    }

    @Override
    public List<Rect> getNotchRects(Window window) {
        List<Rect> notchRects = new ArrayList<>();
        if(window == null) return notchRects;
        Context context = window.getContext();
        final Resources res = context.getResources();
        final Rect rect = new Rect();
        if(res == null) {
            return notchRects;
        }
        // Upright, the strip spans the full width: widthPixels 1080 and a status bar of 80 give
        // (0, 0, 1080, 80).
        rect.left = 0;
        rect.top = 0;
        rect.right = res.getDisplayMetrics().widthPixels;
        rect.bottom = AlienScreenTools.getInstance().getStatusBarHeight(context);
        switch (window.getWindowManager().getDefaultDisplay().getRotation()) {
            // Rotated strips run the full height, at the left edge for ROTATION_90 and at the
            // right edge for ROTATION_270.
            case Surface.ROTATION_90: {
                rect.left = 0;
                rect.top = 0;
                rect.right = AlienScreenTools.getInstance().getStatusBarHeight(context);
                rect.bottom = res.getDisplayMetrics().heightPixels;
                break;
            }
            case Surface.ROTATION_270: {
                rect.left = res.getDisplayMetrics().widthPixels - AlienScreenTools.getInstance().getStatusBarHeight(context);
                rect.top = 0;
                rect.right = res.getDisplayMetrics().widthPixels;
                rect.bottom = res.getDisplayMetrics().heightPixels;
                break;
            }
            case Surface.ROTATION_0:
            default: {
                break;
            }
        }
        notchRects.add(rect);
        return notchRects;
    }
}
