/*
 * Robolectric tests of the update download. The update dialog's confirm button queues the game APK
 * with the DownloadManager and stores a pending flag. A completion broadcast for that download
 * starts the package installer, while one for another id does nothing. DownloadAsyncTask writes
 * update.apk into the files directory behind a progress dialog and toasts the outcome.
 */
package com.dalvibex.international.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalvibex.international.sdk.thread.DownloadAsyncTask;
import com.dalvibex.international.sdk.utils.SpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    @Rule
    public final SdkTest.Server server = new SdkTest.Server();

    @Test
    public void updateDialogDownloadsTheApkAndItsCompletionStartsTheInstaller() {
        // Update status "1" makes the init answer offer an update, so init shows the dialog.
        server.updateStatus("1");
        SdkTest.init(SdkTest.game());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());

        Application app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals(Uri.parse(server.baseUrl() + "download/game.apk"), request.getUri());
        // The flag is stored under key "0", which matches the first download's id, 0, that the
        // completion broadcasts below refer to.
        assertEquals(true, SpUtil.get("0", false));

        // A completion for an unrelated id, 5, must start nothing.
        app.sendBroadcast(complete(5));
        SdkTest.idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(complete(0));
        SdkTest.idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        // The installer opens the same file the download request was told to write to.
        assertEquals(request.getDestination(), install.getData());
        // Once that download is handled, its pending flag for id 0 is removed.
        assertFalse(SpUtil.contains("0"));
    }

    @Test
    public void downloadTaskWritesUpdateApkInFilesDirBehindAProgressDialog() throws Exception {
        Activity activity = SdkTest.game();
        DownloadAsyncTask.getInstance(activity).execute(server.baseUrl() + "download/game.apk");
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());
        // Polls with a 10 s limit until the task's background work ends and the dialog closes.
        SdkTest.await(() -> !progress.isShowing());

        File apk = new File(activity.getFilesDir(), "update.apk");
        assertEquals("PK stand-in apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // The file must be written inside the files directory, not beside it under the directory
        // name and the file name run together.
        assertFalse(new File(activity.getFilesDir().getParentFile(), "filesupdate.apk").exists());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());

        // A path the server does not serve ends in the failure toast.
        DownloadAsyncTask.getInstance(activity).execute(server.baseUrl() + "download/missing.apk");
        final Dialog failing = ShadowDialog.getLatestDialog();
        SdkTest.await(() -> !failing.isShowing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    private static Intent complete(long id) {
        return new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
    }
}
