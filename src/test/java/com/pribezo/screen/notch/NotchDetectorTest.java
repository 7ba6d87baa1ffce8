/*
 * Robolectric tests of the MIUI, Vivo and Huawei notch detectors on a 1080 x 1920 px screen. For
 * each rotation, the rects helper sets the shadow display's rotation and expects exactly one rect
 * back. A null window always gives an empty list.
 */
package com.pribezo.screen.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Surface;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// 1080 x 1920 px at density 3, status bar 24 dp = 72 px
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NotchDetectorTest {

    private Window window;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        window = activity.getWindow();
    }

    @Test
    public void miuiStatusBarStripPerRotationAndNotchFlag() {
        MiuiNotchDetector miui = new MiuiNotchDetector();
        // Each rect is a 72 px status-bar strip: across the top at rotation 0, at the left edge at
        // 90, and at the right edge (1080 - 72 = 1008) at 270.
        assertEquals(Arrays.asList(new Rect(0, 0, 1080, 72), new Rect(0, 0, 72, 1920), new Rect(1008, 0, 1080, 1920)), rects(miui));
        assertEquals(Collections.emptyList(), miui.getNotchRects(null));
        assertFalse(miui.hasNotch(window));
        // Until this system property is set to "1", hasNotch is false.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(miui.hasNotch(window));
    }

    @Test
    public void vivoFixedNotchPerRotationAndNoFeatureClass() {
        VivoNotchDetector vivo = new VivoNotchDetector();
        // The notch is 300 px long (100 dp) and 81 px deep (27 dp), centered on its edge: (1080 -
        // 300) / 2 = 390 across the top, (1920 - 300) / 2 = 810 down the side, and 1080 - 81 = 999
        // at the right edge.
        assertEquals(Arrays.asList(new Rect(390, 0, 690, 81), new Rect(0, 810, 81, 1110), new Rect(999, 810, 1080, 1110)), rects(vivo));
        assertEquals(Collections.emptyList(), vivo.getNotchRects(null));
        assertFalse(vivo.hasNotch(window));
    }

    @Test
    public void huaweiNoNotchOnOtherDevices() {
        HuaweiNotchDetector huawei = new HuaweiNotchDetector();
        assertFalse(huawei.hasNotch(window));
        // Even with a real window, no rects are reported.
        assertEquals(Collections.emptyList(), huawei.getNotchRects(window));
        assertEquals(Collections.emptyList(), huawei.getNotchRects(null));
    }

    /** The rects for rotations 0, 90 and 270. */
    private List<Rect> rects(NotchDetector detector) {
        Rect[] rects = new Rect[3];
        int[] rotations = {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_270};
        for (int i = 0; i < 3; i++) {
            // The rotation is set on the display that the detector reaches through the window's
            // WindowManager.
            shadowOf(window.getWindowManager().getDefaultDisplay()).setRotation(rotations[i]);
            List<Rect> list = detector.getNotchRects(window);
            // Each rotation must give exactly one rect, so a detector returning none or several
            // fails here.
            assertEquals(1, list.size());
            rects[i] = list.get(0);
        }
        return Arrays.asList(rects);
    }
}
