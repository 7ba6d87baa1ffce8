/*
 * Drives the float logo and its menu with real touch events on Robolectric's window manager. After
 * login a FloatView is added as a window. Tapping it toggles a FloatMenuView window, and dragging
 * moves it through its WindowManager.LayoutParams and snaps it to a side edge. After a wait it
 * half hides. Other tests cover FloatImageDownload finishing on bad URLs and SpUtil's red dot
 * rule. tearDown removes the logo through the static FloatManager so that it does not stay for the
 * next test.
 */
package com.dalvibex.international.sdk.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dalvibex.international.sdk.SdkTest;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.ScreenUtils;
import com.dalvibex.international.sdk.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    @Rule
    public final SdkTest.Server server = new SdkTest.Server();
    private Activity game;
    /**
     * Shadow of the game's window manager; the logo and the menu show up in its view list as
     * separate windows.
     */
    private ShadowWindowManagerImpl windows;

    @Before
    public void setUp() throws Exception {
        game = SdkTest.game();
        windows = Shadow.extract(game.getWindowManager());
    }

    @After
    public void tearDown() {
        FloatManager.removeLogoFloatView();
    }

    @Test
    public void tapOpensMenuWithRedDotAndItemOpensItsPageWithToken() throws Exception {
        FloatView logo = loginAndAwaitLogo();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) logo.getLayoutParams();
        // Starts at the left edge.
        assertEquals(0, params.x);
        // The logo starts a quarter of the screen height down, minus the status bar, because y is
        // measured below it.
        assertEquals(ScreenUtils.getScreenHeight() / 4 - ScreenUtils.getStatusBarHeight(), params.y);

        // Each tap toggles the menu window: the first shows it and the second removes it.
        tap(logo);
        assertNotNull(window(FloatMenuView.class));
        tap(logo);
        assertNull(window(FloatMenuView.class));

        tap(logo);
        RecyclerView recycler = window(FloatMenuView.class).findViewById(ResourceUtil.getResId("wan_recycler_float_menu"));
        // The list is measured and laid out by hand at 1000 x 200 so that its first two item views
        // are created and can be read with getChildAt.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 200);
        View notice = recycler.getChildAt(0);
        View service = recycler.getChildAt(1);
        // Only the first item, notice, shows the red dot.
        assertEquals(View.VISIBLE, notice.findViewById(ResourceUtil.getResId("wan_img_float_menu_msg")).getVisibility());
        assertEquals(View.GONE, service.findViewById(ResourceUtil.getResId("wan_img_float_menu_msg")).getVisibility());

        notice.findViewById(ResourceUtil.getResId("wan_img_float_menu")).performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(server.baseUrl() + "page/notice?from=float&token=" + SpUtil.getSdkToken(), page.getStringExtra("WEB_URL"));
        // Opening an item also closes the menu.
        assertNull(window(FloatMenuView.class));
    }

    @Test
    public void dragFollowsFingerSnapsToEdgeAndLogoHalfHidesAfterFiveSeconds() throws Exception {
        final FloatView logo = loginAndAwaitLogo();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) logo.getLayoutParams();
        int statusBar = ScreenUtils.getStatusBarHeight();
        int width = ScreenUtils.getScreenWidth();
        // The finger lands 20 px below the logo's top and ends at three quarters of the width,
        // right of the middle, so x snaps to width. The y value follows the finger: raw 300 minus
        // the status bar minus the 20 px offset inside the view.
        drag(logo, 12, params.y + statusBar + 20, width * 3 / 4, 300);
        assertEquals(width, params.x);
        assertEquals(300 - statusBar - 20, params.y);
        // Ending at a quarter of the width, left of the middle, snaps x to 0.
        drag(logo, width - 20, 300 + 20, width / 4, 400);
        assertEquals(0, params.x);
        assertEquals(400 - statusBar - 20, params.y);
        // A drag must not open the menu as a tap would.
        assertNull(window(FloatMenuView.class));

        assertFalse(logo.isLogoHide);
        // await polls the flag rather than sleeping a set time.
        SdkTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return logo.isLogoHide;
            }
        });
        // When half hidden, the logo's right background image is invisible.
        assertEquals(View.INVISIBLE, logo.findViewById(ResourceUtil.getResId("wan_img_float_logo_bg_right")).getVisibility());
    }

    @Test
    public void menuImagesThatFailOrAreNoImageStillFinish() {
        final boolean[] finished = {false};
        // One URL the server does not have, and one that returns a page rather than an image;
        // onFinish must still be called.
        new FloatImageDownload(Arrays.asList(server.baseUrl() + "img/missing", server.baseUrl() + "page/notice"),
                new FloatImageDownload.OnDownLoadFinishBack() {
                    public void onFinish() {
                        finished[0] = true;
                    }
                });
        SdkTest.await(() -> finished[0]);
    }

    @Test
    public void menuRedDotRule() {
        // A count of "0" or "" shows no dot, and a positive count shows it on every check until
        // the item is clicked.
        assertFalse(SpUtil.hasFloatMenuMsg("notice", "0"));
        assertFalse(SpUtil.hasFloatMenuMsg("notice", ""));
        assertTrue(SpUtil.hasFloatMenuMsg("notice", "100"));
        assertTrue(SpUtil.hasFloatMenuMsg("notice", "100"));
        SpUtil.setFloatMenuClick("notice", true);
        assertFalse(SpUtil.hasFloatMenuMsg("notice", "100"));
        // After a click, a new count shows the dot again, and each item keeps its own click flag.
        assertTrue(SpUtil.hasFloatMenuMsg("notice", "200"));
        assertTrue(SpUtil.hasFloatMenuMsg("service", "100"));

        SpUtil.setFloatMenuClick("service", true);
        // Click flags are stored per user, so a different user id sees the dot again.
        SpUtil.setUserId("42");
        assertTrue(SpUtil.hasFloatMenuMsg("service", "100"));
    }

    private FloatView loginAndAwaitLogo() throws Exception {
        SdkTest.login(game);
        SdkTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return window(FloatView.class) != null;
            }
        });
        return window(FloatView.class);
    }

    /**
     * Returns the first window view of the given type, or null; tests use null to check that the
     * menu is gone.
     */
    private <T extends View> T window(Class<T> type) {
        for (View view : windows.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /**
     * Down and up at the same raw point, so drag sends no move event.
     */
    private static void tap(View view) {
        drag(view, 12, 300, 12, 300);
    }

    /** Down at raw (fromX, fromY), 12 / 20 px inside the view, moved when "to" differs, and up at raw (toX, toY). */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Local coordinates start at 12, 20 inside the view, while raw ones are the screen
        // position. Example: from (12, 300) to (400, 300) gives local (400, 20) for the move and
        // up events.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 12, 20, fromX, fromY));
        float x = 12 + toX - fromX;
        float y = 20 + toY - fromY;
        // A zero move is skipped, so a tap is only down then up.
        if (x != 12 || y != 20) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, y, toX, toY));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y, toX, toY));
    }

    private static MotionEvent event(int action, float x, float y, float rawX, float rawY) {
        long time = SystemClock.uptimeMillis();
        // obtain sets the raw position, and setLocation then changes only the view-local x and y.
        MotionEvent event = MotionEvent.obtain(time, time, action, rawX, rawY, 0);
        event.setLocation(x, y);
        return event;
    }
}
