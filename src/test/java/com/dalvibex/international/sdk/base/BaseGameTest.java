/*
 * Robolectric tests of BaseGame's game-facing calls, each run against a freshly reset SDK and
 * local server. The Facebook friends page and the user icon need a login, and the exit dialog
 * calls back only on confirm. The Naver home page opens only when the settings enable it. The
 * activity lifecycle requests permissions, cancels and restarts the pay timer, and removes the
 * floating view.
 */
package com.dalvibex.international.sdk.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalvibex.international.sdk.SdkTest;
import com.dalvibex.international.sdk.floatview.FloatView;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.othersdk.SdkManager;
import com.dalvibex.international.sdk.othersdk.navercafe.NaverCafeHelper;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.SpUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class BaseGameTest {

    private final BaseGame game = BaseGame.getInstance();
    @Rule
    public final SdkTest.Server server = new SdkTest.Server();

    @Before
    public void setUp() throws Exception {
        // Naver cafe use and its helper's init flag are static and outlive a test, so each test
        // starts with both off.
        SdkTest.setStatic(SdkManager.class, "naverCafeUseable", false);
        SdkTest.setStatic(NaverCafeHelper.class, "isInit", false);
    }

    @Test
    public void facebookFriendsPageOpensOnlyAfterLogin() throws Exception {
        Activity activity = SdkTest.game();
        game.requestFacebookFriends(activity);
        // Before login, no page starts.
        assertNull(shadowOf(activity).getNextStartedActivity());

        SdkTest.login(activity);
        game.requestFacebookFriends(activity);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(WebActivity.TYPE_FLOAT, page.getStringExtra("WEB_TYPE"));
        // The friends path stored by init gets the SDK token appended as a query parameter.
        assertEquals(Api.BASE_URL + "fb/friends?from=sdk&token=" + SpUtil.getSdkToken(), page.getStringExtra("WEB_URL"));
    }

    @Test
    public void exitDialogOkCallsBackAndCancelJustCloses() {
        SdkTest.Recorder recorder = new SdkTest.Recorder();
        Activity activity = SdkTest.game();
        game.exit(activity, recorder);
        AlertDialog cancel = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel must close the dialog without any callback.
        cancel.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        SdkTest.idle();
        assertFalse(cancel.isShowing());
        assertTrue(recorder.calls.isEmpty());

        game.exit(activity, recorder);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SdkTest.idle();
        // Confirm gives exactly one onSuccess.
        assertEquals("[onSuccess]", recorder.calls.toString());
    }

    @Test
    public void naverHomeOpensOnlyWhenTheSettingsTurnNaverOn() throws Exception {
        Activity activity = SdkTest.game();
        SdkTest.init(activity);
        game.openNaverHome(activity);
        // naverCafeUseable is false here, so nothing starts.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The flag is set before init runs again, and the same call then opens the cafe page.
        SdkTest.setStatic(SdkManager.class, "naverCafeUseable", true);
        SdkTest.init(activity);
        game.openNaverHome(activity);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        assertEquals(Uri.parse("https://cafe.naver.com/ca-fe/cafes/10001"), home.getData());
    }

    @Test
    public void userIconIsTheServersIconOfTheLoggedInUser() throws Exception {
        Activity activity = SdkTest.game();
        SdkTest.Recorder before = new SdkTest.Recorder();
        game.getUserIcon(activity, before);
        // The error is checked without any waiting, so it must arrive synchronously when no one is
        // logged in.
        assertTrue(before.calls.toString(), before.has("onError"));

        String uid = SdkTest.login(activity).user.getUid();
        SdkTest.Recorder after = new SdkTest.Recorder();
        game.getUserIcon(activity, after);
        // The server serves img/icon_<uid>.png for the logged-in user; e.g. uid 7 gives
        // img/icon_7.png.
        assertEquals("onSuccess: " + server.baseUrl() + "img/icon_" + uid + ".png", after.await("on"));
    }

    @Test
    public void lifecycleAsksPermissionsRunsThePayTimerAndTearsDown() throws Exception {
        Activity activity = SdkTest.game();
        game.onCreate(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);

        SdkTest.login(activity);
        final ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // The floating view reaches the window manager after login, possibly through posted work,
        // so the test waits until exactly one is present.
        SdkTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return floatViews(windows) == 1;
            }
        });
        PayImpl pay = PayImpl.getInstance(activity);
        // The timer's Future is read from PayImpl's private field so its cancellation can be
        // checked directly.
        Future<?> running = timer(pay);
        assertFalse(running.isCancelled());
        game.onStop(activity);
        // onStop cancels the running timer.
        assertTrue(running.isCancelled());
        game.onRestart(activity);
        // onRestart schedules a new Future rather than reviving the cancelled one.
        assertNotSame(running, timer(pay));
        assertFalse(timer(pay).isCancelled());

        game.onDestroy(activity);
        // onDestroy removes the floating view from the window.
        assertEquals(0, floatViews(windows));
        // Stops the restarted timer so it does not outlive the test.
        pay.destroyTimerTask();
    }

    private static Future<?> timer(PayImpl pay) throws Exception {
        Field future = PayImpl.class.getDeclaredField("future");
        future.setAccessible(true);
        return (Future<?>) future.get(pay);
    }

    private static int floatViews(ShadowWindowManagerImpl windows) {
        int count = 0;
        for (View view : windows.getViews()) {
            // Counts only FloatView instances among the window manager's views.
            count += view instanceof FloatView ? 1 : 0;
        }
        return count;
    }
}
