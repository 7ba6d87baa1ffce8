/*
 * Robolectric tests of the SDK login path. Each test gets a new game activity from SdkTest and a
 * local server through the SdkTest.Server rule. It then drives BaseGame.login and checks the user
 * callback, the latest dialog, the started page and the views added to the window manager.
 * RoleLogoutTest also uses floatViews to count float logos.
 */
package com.dalvibex.international.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.dalvibex.international.sdk.SdkTest;
import com.dalvibex.international.sdk.floatview.FloatView;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.SpUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final SdkTest.Server server = new SdkTest.Server();
    /**
     * Set by setUp before each test, so the login activity is always a new one.
     */
    private Activity game;
    /**
     * Records each callback call as text; only used by tests that register it by hand instead of
     * going through SdkTest.login.
     */
    private final SdkTest.Recorder recorder = new SdkTest.Recorder();

    @Before
    public void setUp() throws Exception {
        game = SdkTest.game();
    }

    @Test
    public void loginPageGivesTheGuestUserThenTheFloatViewShows() throws Exception {
        SdkTest.Recorder recorder = SdkTest.login(game);
        String token = SpUtil.getSdkToken();
        assertEquals(server.uidOf(token), recorder.user.getUid());
        assertTrue(recorder.user.getUid().matches("\\d+"));
        // Polls rather than checking once, and needs exactly one FloatView, so a second logo added
        // to the window list would fail it too.
        SdkTest.await(() -> floatViews(game) == 1);
        assertTrue(server.requests().contains("GET /sdk/float?token=" + token));
    }

    @Test
    public void loginFromANewActivityShowsItsProgressThere() throws Exception {
        SdkTest.login(game);
        // Clears the token saved by the first login before logging in again from a second
        // activity.
        SpUtil.setSdkToken(null);
        Activity next = SdkTest.game();
        BaseGame.getInstance().login(next);
        SdkTest.idle();
        // The progress dialog must belong to next, not to the first activity game.
        assertSame(next, ShadowDialog.getLatestDialog().getOwnerActivity());
    }

    @Test
    public void backOnTheLoginPageCancelsAndClosesIt() {
        WebActivity page = openLoginPage();
        page.onBackPressed();
        // Back must report exactly one cancel error and no other callback.
        assertEquals(Collections.singletonList("onLoginError: cancel"), recorder.calls);
        assertTrue(page.isFinishing());
    }

    @Test
    public void loginBeforeInitGivesLoginError() {
        BaseGame.getInstance().setUserCallback(recorder);
        BaseGame.getInstance().login(game);
        // Without SdkTest.init, login reports the fixed error through the callback.
        assertEquals(Collections.singletonList("onLoginError: login error : can't login before sdk init"), recorder.calls);
        // Nothing was started, so no login page opens.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /**
     * Inits, registers recorder, logs in, and returns the WebActivity that login started on game.
     */
    private WebActivity openLoginPage() {
        SdkTest.init(game);
        BaseGame.getInstance().setUserCallback(recorder);
        BaseGame.getInstance().login(game);
        return SdkTest.openStarted(game);
    }

    /**
     * Counts FloatView instances among the views that Robolectric's window manager shadow holds
     * for the activity; tests expect 1 after login and 0 after logout.
     */
    static int floatViews(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        int count = 0;
        for (View view : windows.getViews()) {
            count += view instanceof FloatView ? 1 : 0;
        }
        return count;
    }
}
