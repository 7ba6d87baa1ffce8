/*
 * Robolectric tests of the SDK helpers for permissions, cookies, network state and photo picking,
 * each starting from SdkTest.reset and a fresh game activity built by SdkTest.game. The cookie
 * test runs a loopback HttpServer that records the Cookie header of each request. That lets it
 * check that cookies stored by CookieUtil come back on a later WanRequest call. The get helper
 * sends that call and blocks until its callback has answered, either with success or with an
 * error.
 */
package com.dalvibex.international.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalvibex.international.sdk.SdkTest;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.CookieUtil;
import com.dalvibex.international.sdk.http.WanRequest;
import com.dalvibex.international.sdk.permission.PermissionHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkTest.reset();
        activity = SdkTest.game();
    }

    @Test
    public void permissionsRequestsOnlyThoseNotGranted() {
        // Permissions are granted on the application, so they also count for the second activity
        // built below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionHelper.hasPermission(activity, Manifest.permission.CAMERA));
        assertFalse(PermissionHelper.hasPermission(activity, Manifest.permission.READ_PHONE_STATE));

        // CAMERA is already granted, so the recorded request under code 7 must hold only
        // READ_PHONE_STATE.
        PermissionHelper.requestPermission(activity, 7, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

        Activity other = SdkTest.game();
        // The only permission asked for here is already granted, so no request is made at all and
        // the shadow reports null.
        PermissionHelper.requestPermission(other, 8, Manifest.permission.CAMERA);
        assertNull(shadowOf(other).getLastRequestedPermission());
    }

    @Test
    public void cookiesFromResponsesAreStoredAndSentBack() throws Exception {
        final List<String> sent = new ArrayList<>();
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default;
        // the real port is read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // String.valueOf turns a missing header into "null", so every request adds one
                // entry and the indexes of sent follow the order of requests.
                sent.add(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
                byte[] body = "{\"errno\":1,\"data\":{\"ok\":1}}".getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        try {
            final String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // A real answer from this server has no Set-Cookie header, so setCookie has nothing to
            // store and returns false.
            HttpURLConnection plain = (HttpURLConnection) new URL(base + "/plain").openConnection();
            plain.getResponseCode();
            assertFalse(CookieUtil.setCookie(activity, plain));

            // The platform's connection gives the Set-Cookie headers of the answer.
            HttpURLConnection answer = new HttpURLConnection(new URL(base + "/api")) {
                // Only the headers are faked; connect and disconnect do nothing, so this
                // connection never reaches the server and adds no entry to sent.
                public Map<String, List<String>> getHeaderFields() {
                    return Collections.singletonMap("Set-Cookie", Arrays.asList("sid=abc", "lang=ko"));
                }

                public void disconnect() {
                }

                public boolean usingProxy() {
                    return false;
                }

                public void connect() {
                }
            };
            // Both Set-Cookie values are stored under the base URL, and getCookie returns them
            // together.
            assertTrue(CookieUtil.setCookie(activity, answer));
            assertTrue(CookieUtil.getCookie(activity, base + "/api").contains("sid=abc"));
            assertTrue(CookieUtil.getCookie(activity, base + "/api").contains("lang=ko"));

            get(base + "/api");
            // Index 0 is the /plain request and index 1 is this WanRequest call, which shows the
            // stored sid cookie is sent back.
            assertTrue(sent.get(1).contains("sid=abc"));

            // The URL has no port, unlike base, yet the synced cookie is read back for the same
            // URL.
            assertTrue(CookieUtil.syncCookie(activity, "http://127.0.0.1/page", "lang=ko"));
            assertTrue(CookieUtil.getCookie(activity, "http://127.0.0.1/page").contains("lang=ko"));
        } finally {
            // stop(0) shuts the server down with no grace delay, even when an assertion above
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void netTypeFromActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network gives "Wi-Fi" and counts as both connected and Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        assertEquals("Wi-Fi", NetUtils.getNetType());
        assertTrue(NetUtils.isConnected());
        assertTrue(NetUtils.isWifi());

        // READ_PHONE_STATE is granted before the LTE type is set; the test expects "4G" from a
        // mobile network with that permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) AppUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        assertEquals("4G", NetUtils.getNetType());
        assertFalse(NetUtils.isWifi());

        // A Wi-Fi network that is present but DISCONNECTED gives the same label as having no
        // active network at all.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        assertEquals("未连接网络", NetUtils.getNetType());
        assertFalse(NetUtils.isConnected());

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("未连接网络", NetUtils.getNetType());
        assertFalse(NetUtils.isConnected());

        // A settings app without the wireless component still opens the public wireless settings.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIRELESS_SETTINGS), app("com.example.settings"));
        NetUtils.openSetting(activity);
        // The settings screen is started for a result, so it appears on the shadow's list of
        // activities started for result.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void photoAlbumAndCameraResultsGiveThePathAndCameraAsksPermissionOnce() {
        PhotoUtils photo = PhotoUtils.getInstance(activity);
        photo.openAlbum();
        // The album is opened as a GET_CONTENT pick for any image type.
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());

        File file = new File(activity.getCacheDir(), "photo.jpg");
        // A canceled result gives no path.
        assertFalse(photo.isSuccess(album.requestCode, Activity.RESULT_CANCELED, null));
        // For a file: URI, the path is the file's own path.
        assertTrue(photo.isSuccess(album.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file))));
        assertEquals(file.getPath(), photo.getPhotoPath());
        // The downloads provider's "raw:" document ids hold the path itself.
        String downloads = "com.android.providers.downloads.documents";
        // DocumentsContract.isDocumentUri accepts an authority only when a provider resolving
        // PROVIDER_INTERFACE declares it, so the downloads authority is registered here.
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        Uri raw = DocumentsContract.buildDocumentUri(downloads, "raw:" + file.getPath());
        assertTrue(photo.isSuccess(album.requestCode, Activity.RESULT_OK, new Intent().setData(raw)));
        assertEquals(file.getPath(), photo.getPhotoPath());

        // Without CAMERA, the first call asks for it under request code 3.
        photo.takePicture();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // The second call without the permission shows the camera-permission toast and does not
        // ask again.
        photo.takePicture();
        assertEquals(activity.getString(ResourceUtil.getResStr("wan_toast_permission_camera")), ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once CAMERA is granted and a camera app resolves IMAGE_CAPTURE, takePicture starts the
        // capture for a result.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app("com.example.camera"));
        photo.takePicture();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // An OK capture with null data still succeeds, and the photo file sits in the app's
        // external Pictures directory.
        assertTrue(photo.isSuccess(shot.requestCode, Activity.RESULT_OK, null));
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), new File(photo.getPhotoPath()).getParent());
    }

    /**
     * Both callbacks add to answers, so SdkTest.await returns once the request has finished either
     * way.
     */
    private void get(String url) {
        final List<String> answers = new ArrayList<>();
        WanRequest.getInstance().get(activity, url, new HttpCallback() {
            public void onHttpSuccess(String data) {
                answers.add(data);
            }

            public void onHttpError(String errorMsg) {
                answers.add(errorMsg);
            }
        });
        SdkTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return !answers.isEmpty();
            }
        });
    }

    /**
     * Builds a ResolveInfo that names an activity class "Main" in the given package, enough for an
     * intent to resolve to it.
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = "Main";
        return app;
    }

    /**
     * The detailed state is taken by name from the coarse one; for example, CONNECTED becomes
     * DetailedState.CONNECTED. The subtype is 0 and the network is marked available.
     */
    private static NetworkInfo network(int type, NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state);
    }
}
