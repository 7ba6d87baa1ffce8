/*
 * Tests WanSplashActivity through GameSplash, a subclass that records the permissions
 * onSplashFinish reports as denied. On first launch the permission image is clickable and the
 * SHOW_PERMISSION preference becomes false. A click requests the permissions with code 100, and
 * the images then play until onSplashFinish is called. When the preference is already false, the
 * splash plays its images and finishes without any request. The helpers reach the private image
 * list by reflection and the image view through the view tree, and awaitFinish advances the main
 * looper while polling.
 */
package com.dalvibex.international.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvibex.international.sdk.SdkTest;
import com.dalvibex.international.sdk.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WanSplashActivityTest {

    /**
     * Kept in the order the splash requests them, because the request assertion uses
     * assertArrayEquals.
     */
    private static final String[] ALL_DENIED = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    public static class GameSplash extends WanSplashActivity {
        /**
         * Static so the tests can read it after the activity calls back; null means onSplashFinish
         * has not run yet, which is why setUp resets it.
         */
        static String[] finished;

        public int getBackgroundColor() {
            return Color.BLACK;
        }

        public String[] getPermissions() {
            return new String[] {Manifest.permission.CAMERA};
        }

        public void onSplashFinish(String[] deniedPerms) {
            finished = deniedPerms;
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkTest.reset();
        GameSplash.finished = null;
    }

    @Test
    public void firstLaunchShowsPermissionImageThenRequestsThenPlaysImages() throws Exception {
        GameSplash splash = Robolectric.buildActivity(GameSplash.class).setup().get();
        final ImageView image = image(splash);
        assertTrue(image.isEnabled());
        // The stored flag defaults to true when unset, so reading false shows the first launch
        // wrote it.
        assertFalse((Boolean) SpUtil.get("SHOW_PERMISSION", true));
        // Waits until the first image has been decoded and shown; the splash must not finish
        // before the click.
        SdkTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        assertNull(GameSplash.finished);

        // An image that can't be read is skipped.
        imgPaths(splash).add(0, "splash_images/missing.png");
        // The click on the permission image is what starts the permission request.
        image.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(ALL_DENIED, request.requestedPermissions);

        shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Results are -1, -1, 0 (denied, denied, granted), and CAMERA is also granted on the
        // shadow application, so only the first two permissions are expected back as denied.
        splash.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {-1, -1, 0});
        awaitFinish();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, GameSplash.finished);
    }

    @Test
    public void laterLaunchGoesStraightToImagesAndFinish() {
        // Marks the permission image as already shown, as after an earlier launch.
        SpUtil.put("SHOW_PERMISSION", false);
        GameSplash splash = Robolectric.buildActivity(GameSplash.class).setup().get();
        ImageView image = image(splash);
        // The image is disabled on this path, so there is nothing to click.
        assertFalse(image.isEnabled());
        awaitFinish();
        assertNotNull(image.getDrawable());
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // With no request made and nothing granted, all three permissions come back as denied.
        assertArrayEquals(ALL_DENIED, GameSplash.finished);
    }

    @SuppressWarnings("unchecked")
    private static List<String> imgPaths(GameSplash splash) throws Exception {
        // Looked up on WanSplashActivity, because getDeclaredField does not see fields inherited
        // by GameSplash.
        Field field = WanSplashActivity.class.getDeclaredField("imgPaths");
        field.setAccessible(true);
        return (List<String>) field.get(splash);
    }

    private static ImageView image(GameSplash splash) {
        ViewGroup content = splash.findViewById(android.R.id.content);
        // Relies on the splash layout: the image is the first child of the first child of the
        // content view.
        return (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** Plays the images: the pool thread decodes, the main looper's clock runs the animations. */
    private static void awaitFinish() {
        SdkTest.await(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the main looper's clock by 500 ms so timed animations move
                // forward while the decoding thread works.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return GameSplash.finished != null;
            }
        });
    }
}
