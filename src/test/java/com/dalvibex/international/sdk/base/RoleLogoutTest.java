/*
 * Tests role reporting and logout. setRoleInfo saves the role under the logged-in user, and the
 * local server receives it only for TYPE_ROLE_CREATE. Logout through BaseGame and the page
 * bridge's "switchUser" must leave the same state: a logout callback, no float view and no pay
 * timer. The float view count comes from LoginTest. Whether the pay timer runs is read from
 * PayImpl's private future field by reflection.
 */
package com.dalvibex.international.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalvibex.international.sdk.SdkTest;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.impl.RoleImpl;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.SpUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class RoleLogoutTest {

    @Rule
    public final SdkTest.Server server = new SdkTest.Server();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = SdkTest.game();
    }

    @Test
    public void roleIsSavedPerUserAndOnlyCreateGoesToTheServer() throws Exception {
        SdkTest.login(game);
        // Read before the user id is changed at the end, and final so that the await lambda can
        // use it.
        final String uid = SpUtil.getUserId();
        BaseGame.getInstance().setRoleInfo(game, RoleImpl.TYPE_ROLE_LEVEL_UP, role("5"));
        assertTrue(SpUtil.getRoleInfo().contains("\"role_level\":\"5\""));
        // Lets pending work finish so that the check below, that no role request reached the
        // server, means something.
        InitTest.awaitQuiet();
        assertFalse(server.requests().toString().contains("/sdk/role"));

        BaseGame.getInstance().setRoleInfo(game, RoleImpl.TYPE_ROLE_CREATE, role("1"));
        assertTrue(SpUtil.getRoleInfo().contains("\"role_level\":\"1\""));
        // The create request is sent in the background, so the test polls the server for the
        // stored role.
        SdkTest.await(() -> server.role(uid) != null);
        assertEquals("Hero", server.role(uid).get("role_name"));
        assertEquals("1", server.role(uid).get("role_level"));

        // Switching the stored user id hides the role saved for the previous user, so the read
        // gives an empty string.
        SpUtil.setUserId("100999");
        assertEquals("", SpUtil.getRoleInfo());
    }

    @Test
    public void logoutRemovesTheFloatViewAndStopsThePayTimer() throws Exception {
        SdkTest.Recorder recorder = loginWithFloatView();
        BaseGame.getInstance().logout(game);
        assertLoggedOut(recorder);
    }

    @Test
    public void switchUserOnAPageLogsOutTheSameWay() throws Exception {
        SdkTest.Recorder recorder = loginWithFloatView();
        // Opens the float service page with the current token, as the float menu would.
        WebActivity.openWebFloatView(game, server.baseUrl() + "page/service?from=float&token=" + SpUtil.getSdkToken());
        // Calls the JavaScript bridge of the started WebActivity with "switchUser" and an empty
        // argument.
        SdkTest.bridge(SdkTest.openStarted(game)).H5GameMutually("switchUser", "");
        assertLoggedOut(recorder);
    }

    private SdkTest.Recorder loginWithFloatView() throws Exception {
        SdkTest.Recorder recorder = SdkTest.login(game);
        SdkTest.await(() -> LoginTest.floatViews(game) == 1);
        assertTrue(payTimerRunning());
        return recorder;
    }

    private void assertLoggedOut(SdkTest.Recorder recorder) throws Exception {
        // Exactly one login success followed by one logout, in that order.
        assertEquals(Arrays.asList("onLoginSuccess: " + recorder.user.getUid(), "onLogout"), recorder.calls);
        assertEquals(0, LoginTest.floatViews(game));
        assertFalse("pay timer still running", payTimerRunning());
    }

    /**
     * Renaming the "future" field in PayImpl makes this throw NoSuchFieldException instead of
     * failing an assert.
     */
    private boolean payTimerRunning() throws Exception {
        Field field = PayImpl.class.getDeclaredField("future");
        field.setAccessible(true);
        Future<?> future = (Future<?>) field.get(PayImpl.getInstance(game));
        // The timer counts as running only when the future is set and not cancelled.
        return future != null && !future.isCancelled();
    }

    /**
     * Server, role id and name are fixed and only the level varies, so tests can tell the saved
     * role apart by "role_level".
     */
    private static RoleInfo role(String level) {
        RoleInfo role = new RoleInfo();
        role.setServerId("1");
        role.setRoleId("9001");
        role.setRoleName("Hero");
        role.setRoleLevel(level);
        return role;
    }
}
