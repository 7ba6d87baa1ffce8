/*
 * Detects a cutout by reflectively calling a feature query on a platform class that only some
 * builds have, and reports the cutout as a fixed-size rectangle converted from density-independent
 * pixels. hasNotch loads the class and method lazily into fields, so after one success later calls
 * only invoke the cached method. getNotchRects does not consult the feature query; for a non-null
 * window it returns one rectangle, positioned by the current rotation.
 */
package com.pribezo.screen.notch;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VivoNotchDetector implements NotchDetector {
    /**
     * Cached after the first successful load; while it is null, each hasNotch call tries the load
     * again.
     */
    private Class featureClass;
    private Method featureMethod;

    public VivoNotchDetector() {
    }

    @Override
    public boolean hasNotch(Window window) {
        if(window == null) return false;
        // The three branches cover nothing cached, only the class cached, and both cached; each
        // passes the same flag value and returns the boxed result.
        if (featureClass == null) {
            final ClassLoader cl = window.getContext().getClassLoader();
            try {
                featureClass = cl.loadClass("android.util.FtFeature");
                featureMethod = featureClass.getMethod("isFeatureSupport", int.class);
                return (Boolean) featureMethod.invoke(featureClass, 0x20);
            } catch (ClassNotFoundException e) {
                Log.e("VivoAlienScreen", e.getMessage());
            } catch (NoSuchMethodException e) {
                Log.e("VivoAlienScreen", e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e("VivoAlienScreen", e.getMessage());
            } catch (InvocationTargetException e) {
                Log.e("VivoAlienScreen", e.toString());
            }
        } else if(featureMethod == null) {
            try {
                featureMethod = featureClass.getMethod("isFeatureSupport", int.class);
                return (Boolean) featureMethod.invoke(featureClass, 0x20);
            } catch (NoSuchMethodException e) {
                Log.e("VivoAlienScreen", e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e("VivoAlienScreen", e.getMessage());
            } catch (InvocationTargetException e) {
                Log.e("VivoAlienScreen", e.toString());
            }
        } else {
            try {
                return (Boolean) featureMethod.invoke(featureClass, 0x20);
            } catch (IllegalAccessException e) {
                Log.e("VivoAlienScreen", e.getMessage());
            } catch (InvocationTargetException e) {
                Log.e("VivoAlienScreen", e.toString());
            }
        }
        // Reached after any logged reflection failure, so errors read as no cutout.
        return false;
    }

    @Override
    public List<Rect> getNotchRects(Window window) {
        List<Rect> notchRects = new ArrayList<Rect>();
        if(window == null) return notchRects;
        final Rect rect = new Rect();
        Context context = window.getContext();
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Sizes are truncated to int after density scaling: density 3.0 gives 300 by 81 pixels, so
        // with widthPixels 1080 the upright rect runs left 390, right 690, bottom 81.
        final int notchWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, dm);
        final int notchHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, dm);
        rect.left = (dm.widthPixels - notchWidth) / 2;
        rect.top = 0;
        rect.right = rect.left + notchWidth;
        rect.bottom = notchHeight;
        switch (window.getWindowManager().getDefaultDisplay().getRotation()) {
            // Side rotations swap width and height and center the notch vertically, on the left
            // edge for ROTATION_90 and on the right edge for ROTATION_270.
            case Surface.ROTATION_90: {
                rect.left = 0;
                rect.top = (dm.heightPixels - notchWidth) / 2;
                rect.right = notchHeight;
                rect.bottom = rect.top + notchWidth;
                break;
            }
            case Surface.ROTATION_270: {
                rect.left = dm.widthPixels - notchHeight;
                rect.top = (dm.heightPixels - notchWidth) / 2;
                rect.right = rect.left + notchHeight;
                rect.bottom = rect.top + notchWidth;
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
