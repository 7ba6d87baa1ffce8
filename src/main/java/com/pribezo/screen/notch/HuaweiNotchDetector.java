/*
 * Reports a display cutout by calling a vendor utility class loaded by name through reflection, so
 * the code also runs where that class is absent. hasNotch asks the utility once and caches the
 * answer, while getNotchRects caches only the loaded class and rebuilds one rectangle per call
 * from the returned width and height, placed on the edge the current rotation gives the cutout.
 * Reflection failures are logged and turn into false or an empty list.
 */
package com.pribezo.screen.notch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.Surface;
import android.view.Window;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HuaweiNotchDetector implements NotchDetector {
    /**
     * Set after the first attempt whether it succeeded or not, so later calls return
     * notchSupported without reflection.
     */
    private boolean queried;
    private boolean notchSupported;
    /**
     * Loaded lazily by getNotchRects and reused on later calls; hasNotch loads its own local copy
     * instead.
     */
    private Class notchUtilClass;

    public HuaweiNotchDetector() {
    }

    @Override
    public boolean hasNotch(Window window) {
        if (queried) return notchSupported;
        String errorMsg = "hasNotchInScreen Exception";
        try {
            try {
                ClassLoader cl = window.getContext().getClassLoader();
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                queried = true;
                notchSupported = (Boolean) get.invoke(HwNotchSizeUtil);
                return notchSupported;
            } catch (ClassNotFoundException e) {
                errorMsg = "hasNotchInScreen ClassNotFoundException";
            } catch (NoSuchMethodException e) {
                errorMsg = "hasNotchInScreen NoSuchMethodException";
            } catch (Exception e) {
            }
            // Reached only on failure; errorMsg names the missing class or method, or stays
            // generic for other exceptions such as a failed invoke.
            Log.e("HuaWeiAlienScreen", errorMsg);
        } catch (Throwable e) {
            // errors are ignored; the device is treated as having no notch
        }
        // Because queried is set on failure too, the lookup is never retried and the device reads
        // as having no notch.
        queried = true;
        return notchSupported;
    }

    @Override
    public List<Rect> getNotchRects(Window window) {
        List<Rect> notchRects = new ArrayList<Rect>();
        if (window == null) return notchRects;
        final Rect rect = new Rect();
        try {
            Context context = window.getContext();
            if (notchUtilClass == null && context != null) {
                ClassLoader cl = context.getClassLoader();
                notchUtilClass = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            }
            if (notchUtilClass == null) return notchRects;
            Method get = notchUtilClass.getMethod("getNotchSize");
            // The array is read as width then height in pixels; fewer than two entries throws and
            // ends in the catch with an empty list.
            final int[] ret = (int[]) get.invoke(notchUtilClass);
            if (ret == null) {
                return notchRects;
            }
            final Resources res = context.getResources();
            if(res == null) {
                return notchRects;
            }
            int notchWidth = ret[0];
            int notchHeight = ret[1];
            // Upright, the cutout is centered on the top edge: widthPixels 1080 with a 300 by 80
            // notch gives left 390, right 690, bottom 80.
            rect.left = (res.getDisplayMetrics().widthPixels - notchWidth) / 2;
            rect.top = 0;
            rect.right = rect.left + notchWidth;
            rect.bottom = notchHeight;
            switch (window.getWindowManager().getDefaultDisplay().getRotation()) {
                // Width and height swap and the cutout sits on the left edge: with heightPixels
                // 1080 it spans top 390 to 690 and left 0 to 80.
                case Surface.ROTATION_90: {
                    rect.left = 0;
                    rect.top = (res.getDisplayMetrics().heightPixels - notchWidth) / 2;
                    rect.right = notchHeight;
                    rect.bottom = rect.top + notchWidth;
                    break;
                }
                case Surface.ROTATION_270: {
                    // The opposite rotation puts it on the right edge, e.g. widthPixels 2340 gives
                    // left 2260, right 2340.
                    rect.left = res.getDisplayMetrics().widthPixels - notchHeight;
                    rect.top = (res.getDisplayMetrics().heightPixels - notchWidth) / 2;
                    rect.right = rect.left + notchHeight;
                    rect.bottom = rect.top + notchWidth;
                    break;
                }
                case Surface.ROTATION_0:
                default: {
                    break;
                }
            }
            // The rectangle is added only after every step succeeds, so an exception above leaves
            // the list empty.
            notchRects.add(rect);
            return notchRects;
        } catch (Exception e) {
            Log.e("HuaWeiAlienScreen", e.toString());
            return notchRects;
        }
    }
}
