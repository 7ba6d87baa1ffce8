/*
 * Robolectric tests of SDK init against a local server. They cover the signed POST with device
 * data and the stored answer, and the update dialog for optional and forced updates. They also
 * check that a missing config entry stops init before any request, and that an unreachable server
 * gives an error. Finally, they call InitImpl's version-range check by reflection.
 */
package com.dalvibex.international.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.dalvibex.international.sdk.SdkTest;
import com.dalvibex.international.sdk.config.ConfigUtil;
import com.dalvibex.international.sdk.impl.InitImpl;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.thread.ThreadPoolProxy;
import com.dalvibex.international.sdk.thread.ThreadPoolProxyFactory;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.SpUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Rule
    public final SdkTest.Server server = new SdkTest.Server();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = SdkTest.game();
    }

    @Test
    public void initSendsSignedDeviceInfoAndStoresTheAnswer() throws Exception {
        // Store type 5 in the answer lets the test see it copied into PayImpl.STORE_TYPE.
        server.storeType(5);
        assertEquals(Collections.singletonList("onSuccess"), SdkTest.init(game).calls);
        // Each recorded request reads "METHOD path body", and the limit of 3 keeps any spaces
        // inside the body in the last piece.
        String[] init = server.requests().get(0).split(" ", 3);
        assertEquals("POST", init[0]);
        // The sign query parameter must equal the server's signature of the exact body sent.
        assertEquals("/sdk/init?sign=" + server.sign(init[2]), init[1]);
        assertTrue(init[2].contains("\"package_id\":\"1001\""));
        // The token stored from the answer is 32 lowercase hex characters.
        assertTrue(SpUtil.getSdkToken().matches("[0-9a-f]{32}"));
        assertEquals(5, SdkTest.getStatic(PayImpl.class, "STORE_TYPE"));
        assertEquals("pay/offline?from=sdk", SpUtil.getPayOfflineUrl());
        assertEquals("fb/friends?from=sdk", SpUtil.getFacebookFriendsUrl());
        assertTrue(InitImpl.isInit());
    }

    @Test
    public void updateDialogOffersUpdateAndCancelButOnlyUpdateWhenRequired() throws Exception {
        AlertDialog dialog = updateDialog("1");
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        assertEquals("A new version of the game is available.", shadowOf(dialog).getMessage().toString());
        // Status "1" gives a cancelable dialog whose negative button dismisses it.
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        SdkTest.idle();
        assertFalse(dialog.isShowing());

        dialog = updateDialog("2");
        assertFalse(shadowOf(dialog).isCancelable());
        // Status "2" makes the update forced: the dialog cannot be cancelled and shows no cancel
        // button.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SdkTest.idle();
        // Pressing Update on the forced dialog leaves it showing.
        assertTrue(dialog.isShowing());

        dialog = updateDialog("1");
        assertEquals("Update", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SdkTest.idle();
        assertFalse(dialog.isShowing());
        DownloadManager downloads = (DownloadManager) AppUtils.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // There are two requests, one per Update press on the shared DownloadManager, and the
        // second, at index 1, points at the game APK.
        assertEquals("apk downloads started", 2, shadowOf(downloads).getRequestCount());
        assertEquals(server.baseUrl() + "download/game.apk", shadowOf(shadowOf(downloads).getRequest(1)).getUri().toString());
    }

    @Test
    public void incompleteConfigStopsInitAtTheError() throws Exception {
        // The loaded config's Properties is edited in place through its private field. The finally
        // block restores packageId so later tests see a whole config.
        Properties config = (Properties) field(ConfigUtil.instance(), ConfigUtil.class, "properties");
        String packageId = config.getProperty("packageId");
        SdkTest.Recorder recorder = new SdkTest.Recorder();
        config.remove("packageId");
        try {
            BaseGame.getInstance().init(game, recorder);
            // awaitQuiet waits until no work remains, so any request or extra callback would
            // already show up before the checks.
            awaitQuiet();
        } finally {
            config.setProperty("packageId", packageId);
        }
        assertEquals(Collections.singletonList("onError: meta-data parameter configuration error"), recorder.calls);
        assertTrue(server.requests().isEmpty());
        assertFalse(InitImpl.isInit());
    }

    @Test
    public void unreachableServerGivesInitError() throws Exception {
        // Stopping the server first makes the init request fail to connect.
        server.stop();
        SdkTest.Recorder recorder = SdkTest.init(game);
        assertEquals(1, recorder.calls.size());
        assertTrue(recorder.calls.get(0), recorder.calls.get(0).startsWith("onError: local error:"));
        assertFalse(InitImpl.isInit());
    }

    @Test
    public void updateRangesHoldTheVersionCodeEitherWayRoundAndMalformedOnesDoNot() throws Exception {
        Method isUpdate = InitImpl.class.getDeclaredMethod("isUpdate", String.class);
        isUpdate.setAccessible(true);
        // The test app's version code is 1, and the ranges below are checked against that value.
        assertEquals(1, AppUtils.getVersionCode());
        // Bounds hold in either order, and a single-point range counts. Semicolon-separated ranges
        // match if any one does; e.g. "5,9;0,3" holds 1 through its second part.
        for (String range : Arrays.asList("1,100", "100,1", "1,1", "5,9;0,3")) {
            assertTrue(range, (Boolean) isUpdate.invoke(InitImpl.getInstance(), range));
        }
        // Ranges that miss 1, wrong separators, non-numbers, three parts and the empty string all
        // give false.
        for (String range : Arrays.asList("2,100", "100,2", "5,9;10,20", "1-100", "a,b", "1,2,3", "")) {
            assertFalse(range, (Boolean) isUpdate.invoke(InitImpl.getInstance(), range));
        }
    }

    private AlertDialog updateDialog(String status) {
        server.updateStatus(status);
        SdkTest.init(game);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Runs the main looper until neither it nor the SDK's request pool has work left. */
    static void awaitQuiet() {
        SdkTest.await(() -> {
            // The executor field may be null, which counts as idle.
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field(ThreadPoolProxyFactory.getNormalThreadPoolProxy(), ThreadPoolProxy.class, "mExecutor");
            // Quiet means the main looper has nothing due and the pool has no running or queued
            // task.
            return shadowOf(Looper.getMainLooper()).isIdle() && (pool == null || pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        });
    }

    /**
     * Reads a private field declared by type from owner, or a static one when owner is null.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
