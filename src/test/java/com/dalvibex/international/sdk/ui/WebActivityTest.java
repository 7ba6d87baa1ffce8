/*
 * Tests WebActivity, the SDK's float web page, by calling its bridge
 * AndroidForJs.H5GameMutually(method, json) as page script would and by invoking its WebView
 * clients directly. Each test opens PAGE from a game activity with open() and checks the effects:
 * clipboard contents, toasts, permission requests, started intents, whether the page is finishing,
 * and the javascript: URLs the WebView loaded last. jsArg turns those URLs back into JSON.
 * Analytics calls are checked through ShadowLog messages under each integration's tag, and the
 * server rule supplies an HTTP server, whose baseUrl gives the download link.
 */
package com.dalvibex.international.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dalvibex.international.sdk.SdkTest;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginHelper;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static final String PAGE = Api.BASE_URL + "page/notice";

    @Rule
    public final SdkTest.Server server = new SdkTest.Server();

    /**
     * Uses Robolectric's native graphics mode so the screenshot has real drawing to capture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bridgeClosesPagesCopiesAndTakesScreenshots() {
        WebActivity page = open(SdkTest.game());
        assertEquals(PAGE, shadowOf(SdkTest.webView(page)).getLastLoadedUrl());
        WebActivity.AndroidForJs bridge = SdkTest.bridge(page);

        bridge.H5GameMutually("copy", "{\"content\":\"ABC-123\"}");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(page.getString(ResourceUtil.getResStr("wan_tips_copy")), ShadowToast.getTextOfLatestToast());

        // Without storage permission, a screenshot only requests WRITE_EXTERNAL_STORAGE.
        bridge.H5GameMutually("screenshot", "");
        assertArrayEquals(new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                shadowOf(page).getLastRequestedPermission().requestedPermissions);
        // Once a rationale should be shown, the same call shows the storage-permission toast
        // instead of requesting again.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE", true);
        bridge.H5GameMutually("screenshot", "");
        assertEquals(page.getString(ResourceUtil.getResStr("wan_toast_permission_storage")), ShadowToast.getTextOfLatestToast());
        // After the grant, the third screenshot is saved and reports success by toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        bridge.H5GameMutually("screenshot", "");
        assertEquals(page.getString(ResourceUtil.getResStr("wan_toast_screen_shot_ok")), ShadowToast.getTextOfLatestToast());

        bridge.H5GameMutually("closeFloatWindow", "");
        assertTrue(page.isFinishing());
        // closePayWindow is checked on a second page because the first is already finishing.
        WebActivity payPage = open(SdkTest.game());
        SdkTest.bridge(payPage).H5GameMutually("closePayWindow", "");
        assertTrue(payPage.isFinishing());
    }

    @Test
    public void facebookAndGoogleLoginResultsGoBackToThePage() throws Exception {
        WebActivity page = open(SdkTest.game());
        ShadowActivity shadow = shadowOf(page);

        // The "type" sent with the login is echoed back in the result JSON, so the page can tell a
        // login from a bind.
        SdkTest.bridge(page).H5GameMutually("facebookLogin", "{\"type\":\"login\"}");
        ShadowActivity.IntentForResult facebook = shadow.getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, facebook.intent.getAction());
        shadow.receiveResult(facebook.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_USER_ID, "77")
                .putExtra(LoginManager.EXTRA_USER_NAME, "Ann"));
        // Lets queued main-looper work run before the page's last URL is read.
        SdkTest.idle();
        JSONObject result = jsArg(page, "facebookLoginResult");
        assertEquals(1, result.getInt("result"));
        assertEquals("fb-token", result.getString("userToken"));
        // "nikeName" is the key as the page receives it.
        assertEquals("Ann", result.getString("nikeName"));
        assertEquals("login", result.getString("type"));

        // The Google server client id is set before googleLogin is called.
        GoogleLoginHelper.setGoogleServerClientId("client-1");
        SdkTest.bridge(page).H5GameMutually("googleLogin", "{\"type\":\"login\"}");
        ShadowActivity.IntentForResult google = shadow.getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, google.intent.getAction());
        shadow.receiveResult(google.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g1").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-id-token"));
        result = jsArg(page, "googleLoginResult");
        assertEquals(1, result.getInt("result"));
        assertEquals("g-id-token", result.getString("userToken"));

        // A cancelled bind reports result 0 and still echoes "bind" as the type.
        SdkTest.bridge(page).H5GameMutually("googleLogin", "{\"type\":\"bind\"}");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        result = jsArg(page, "googleLoginResult");
        assertEquals(0, result.getInt("result"));
        assertEquals("bind", result.getString("type"));
    }

    @Test
    public void extraDataGoesToThePageAndInvalidTokenLogsOut() throws Exception {
        Activity game = SdkTest.game();
        SdkTest.Recorder recorder = SdkTest.login(game);
        WebActivity page = open(game);

        // getExtraData answers through the page function of the same name, with the SDK token, the
        // logged-in uid and the app language.
        SdkTest.bridge(page).H5GameMutually("getExtraData", "");
        JSONObject extra = jsArg(page, "getExtraData");
        assertEquals(SpUtil.getSdkToken(), extra.getString("token"));
        assertEquals(recorder.user.getUid(), extra.getString("uid"));
        assertEquals(AppUtils.getLanguage(), extra.getString("language"));

        // The bridge method name is spelled "tokenInvaild", as the page calls it; it logs the user
        // out, clears the token and closes the page.
        SdkTest.bridge(page).H5GameMutually("tokenInvaild", "");
        assertTrue(recorder.has("onLogout"));
        // Accepts either a null or an empty token after logout.
        assertTrue(SpUtil.getSdkToken() == null || SpUtil.getSdkToken().isEmpty());
        assertTrue(page.isFinishing());
    }

    @Test
    public void failingSdkPageShowsTheErrorPage() {
        WebActivity page = open(SdkTest.game());
        WebView webView = SdkTest.webView(page);
        // An error while a different URL is loading must not replace the page, so the last load
        // stays PAGE.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://example.com/x", null);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(true), error());
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onPageStarted(webView, PAGE, null);
        // An error that is not for the main frame, such as a failed image, is ignored; only a
        // main-frame error on PAGE loads the bundled 404 page.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(false), error());
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(true), error());
        assertEquals("file:///android_asset/page/404.html", shadowOf(webView).getLastLoadedUrl());

        SdkTest.bridge(page).H5GameMutually("closeErrorPage", "");
        assertTrue(page.isFinishing());
    }

    @Test
    public void loginChoiceAndWebPayAreCounted() {
        WebActivity.AndroidForJs bridge = SdkTest.bridge(open(SdkTest.game()));
        // Each choice is logged to Facebook and Firebase under an event name and to Adjust under a
        // token; paySuccess logs a web purchase with its currency and order.
        bridge.H5GameMutually("showChooseLogin", "");
        bridge.H5GameMutually("chooseLogin", "{\"type\":\"quick\"}");
        bridge.H5GameMutually("chooseLogin", "{\"type\":\"account\"}");
        bridge.H5GameMutually("chooseLogin", "{\"type\":\"facebook\"}");
        bridge.H5GameMutually("paySuccess", "{\"amount\":\"4.99\",\"orderId\":\"W9\",\"currencyCode\":\"USD\"}");

        String facebook = logs("FacebookAppEvents");
        String firebase = logs("FirebaseAnalytics");
        for (String event : new String[] {"choose_login_page", "quick_login", "account_login", "fb_login"}) {
            // The trailing space makes each match exact, so "fb_login" cannot be satisfied by a
            // longer event name that starts the same way.
            assertTrue(facebook, facebook.contains("event=" + event + " "));
            assertTrue(firebase, firebase.contains("event=" + event + " "));
        }
        String adjust = logs("Adjust");
        for (String token : new String[] {"adjustchoose", "adjustquickclick", "adjustaccountclick", "adjustfbclick"}) {
            assertTrue(adjust, adjust.contains("token=" + token + " "));
        }
        // Only the start of the Facebook params is matched, since more entries follow order_id.
        assertTrue(facebook, facebook.contains("currency=USD params={order_id=W9,"));
        assertTrue(adjust, adjust.contains("currency=USD orderId=W9"));
        assertTrue(firebase, firebase.contains("event=ecommerce_purchase params={currency=USD, transaction_id=W9, type=web, value=4.99}"));
    }

    @Test
    public void fileChooserHandsThePickedFileAndDownloadLinksAreEnqueued() {
        WebActivity page = open(SdkTest.game());
        File photo = new File(page.getFilesDir(), "photo.png");
        // An OK result hands the chooser one URI with the picked file's path, and a cancel hands
        // it null.
        Uri[] picked = chooseFile(page, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(1, picked.length);
        assertEquals(photo.getPath(), picked[0].getPath());
        assertNull(chooseFile(page, Activity.RESULT_CANCELED, null));

        String apk = server.baseUrl() + "download/game.apk";
        // The download listener must enqueue exactly one DownloadManager request for the link it
        // is given.
        shadowOf(SdkTest.webView(page)).getDownloadListener().onDownloadStart(apk, "ua", "", "application/vnd.android.package-archive", 15);
        ShadowDownloadManager manager = shadowOf((DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, manager.getRequestCount());
        assertEquals(Uri.parse(apk), shadowOf(manager.getRequest(0)).getUri());
    }

    /** What the page's file chooser is handed when the album it opens answers resultCode, data. */
    private static Uri[] chooseFile(WebActivity page, int resultCode, Intent data) {
        // Starts as {Uri.EMPTY} so a null result can be told apart from a callback that never ran.
        final Uri[][] chosen = {{Uri.EMPTY}};
        WebView webView = SdkTest.webView(page);
        // The lambda is the chooser's value callback; the file chooser params are passed as null.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> chosen[0] = value, null);
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        // The album's result is what decides the value passed to the chooser callback.
        shadowOf(page).receiveResult(album.intent, resultCode, data);
        return chosen[0];
    }

    /** A float page opened by the SDK from game, as the float menu opens its items. */
    private static WebActivity open(Activity game) {
        WebActivity.openWebFloatView(game, PAGE);
        return SdkTest.openStarted(game);
    }

    /**
     * Joins every message under the tag with newlines, so contains checks cover all lines and a
     * failing assertion prints them.
     */
    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    /** The JSON argument of the page's last javascript:method('...') call, unescaped. */
    private static JSONObject jsArg(WebActivity page, String method) throws Exception {
        String url = shadowOf(SdkTest.webView(page)).getLastLoadedUrl();
        // The URL must have the form javascript:method('...') for the argument to be cut out.
        assertTrue(url, url.startsWith("javascript:" + method + "('") && url.endsWith("')"));
        Matcher escape = Pattern.compile("\\\\(u[0-9a-f]{4}|.)").matcher(url.substring(method.length() + 13, url.length() - 2));
        StringBuffer json = new StringBuffer();
        while (escape.find()) {
            String e = escape.group(1);
            // quoteReplacement keeps a decoded $ or \ from being read as a group reference by
            // appendReplacement.
            escape.appendReplacement(json, Matcher.quoteReplacement(
                    e.length() > 1 ? String.valueOf((char) Integer.parseInt(e.substring(1), 16)) : e));
        }
        // appendTail adds the text after the last escape before parsing.
        return new JSONObject(escape.appendTail(json).toString());
    }

    /**
     * A GET request for PAGE with no headers; only isForMainFrame changes between calls.
     */
    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(PAGE);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * A fixed connection error handed to onReceivedError.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        };
    }
}
