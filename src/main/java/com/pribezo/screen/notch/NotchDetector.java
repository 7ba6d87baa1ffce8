package com.pribezo.screen.notch;

import android.graphics.Rect;
import android.view.Window;

import java.util.List;

/**
 * Tells whether a vendor's screen has a notch and where it lies for the current rotation.
 */
public interface NotchDetector {

    boolean hasNotch(Window window);

    /**
     * Rectangles hold for the window's current rotation only.
     */
    List<Rect> getNotchRects(Window window);
}
