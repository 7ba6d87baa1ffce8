/*
 * Tests WanRequest and WanRequestHelper as the game sees them through HttpCallback. One test
 * serves fixed bodies from a JDK HttpServer on a free loopback port. It checks how each errno maps
 * to success or error, with start before and end after. Other tests use the SdkTest server: once
 * with a token it does not know, which leads to a toast and logout, and once to upload a log.
 * awaitEnd gathers the callback calls as strings and returns after "end".
 */
package com.dalvibex.international.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalvibex.international.sdk.SdkTest;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.floatview.FloatManager;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class WanRequestTest {

    @Rule
    public final SdkTest.Server server = new SdkTest.Server();
    /**
     * Created only by the test that needs it, and stopped by tearDown when set.
     */
    private HttpServer canned;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = SdkTest.game();
    }

    @After
    public void tearDown() {
        if (canned != null) {
            canned.stop(0);
        }
    }

    @Test
    public void answersAreSortedByErrnoBetweenStartAndEnd() throws Exception {
        // Port 0 lets the system choose a free port; request reads it back from getAddress.
        canned = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        canned.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The path picks the body: errno 1 with object, array or empty-string data, errno 2,
            // errno 0, or a page that is not JSON.
            byte[] body = (path.equals("/data") ? "{\"errno\":1,\"data\":{\"a\":1}}"
                    : path.equals("/array") ? "{\"errno\":1,\"data\":[]}"
                    : path.equals("/empty") ? "{\"errno\":1,\"data\":\"\"}"
                    : path.equals("/token") ? "{\"errno\":2,\"msg\":\"token invalid\"}"
                    : path.equals("/other") ? "{\"errno\":0,\"msg\":\"sign error\"}"
                    : "<html>not json</html>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            exchange.close();
        });
        canned.start();
        assertEquals(Arrays.asList("start", "success: {\"a\":1}", "end"), request("/data", false));
        // Array data is handed over as "{}". This case uses post, so both methods are checked
        // against the same answer handling.
        assertEquals(Arrays.asList("start", "success: {}", "end"), request("/array", true));
        // errno 2 gives the fixed token message, not the msg the server sent.
        assertEquals(Arrays.asList("start", "error: token invaild", "end"), request("/token", false));
        // Any other errno keeps the server's msg after a prefix.
        assertEquals(Arrays.asList("start", "error: server error：sign error", "end"), request("/other", true));
        List<String> bad = request("/bad", false);
        // A body that is not JSON gives a local error whose text comes from the parser, so only
        // its prefix is checked.
        assertTrue(bad.toString(), bad.size() == 3 && bad.get(1).startsWith("error: local error:") && bad.get(2).equals("end"));
        // errno 1 with empty data is an error, not a success.
        assertEquals(Arrays.asList("start", "error: data is null", "end"), request("/empty", false));
    }

    @Test
    public void unknownTokenGivesTokenInvalidThenAToastAndLogout() throws Exception {
        SdkTest.Recorder user = SdkTest.login(game);
        // Waits until FloatManager holds the logo, so that login has finished before the server is
        // replaced.
        SdkTest.await(() -> SdkTest.getStatic(FloatManager.class, "logoFloatView") != null);
        server.stop();
        // A restarted server does not know the token issued by the first one.
        SdkServer restarted = SdkTest.startServer();
        List<String> calls;
        try {
            calls = awaitEnd(callback -> WanRequestHelper.getUserIcon(game, user.user.getUid(), callback));
        } finally {
            restarted.stop();
        }
        assertEquals(Arrays.asList("start", "error: token invaild", "end"), calls);
        // The logout is not reported in the same pass as the error callback.
        assertFalse(user.has("onLogout"));
        // After the main looper runs two seconds on, the toast is shown, the logout callback fires
        // and the saved token is cleared to an empty string.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(game.getString(ResourceUtil.getResStr("wan_tips_login_in_vail")), ShadowToast.getTextOfLatestToast());
        assertTrue(user.has("onLogout"));
        assertEquals("", SpUtil.getSdkToken());
    }

    @Test
    public void uploadedLogIsSignedAndKeptByTheServer() {
        List<String> calls = awaitEnd(callback -> WanRequestHelper.uploadLog(game, "purchase check failed", callback));
        assertEquals("success: {\"saved\":\"1\"}", calls.get(1));
        assertEquals(1, server.logs().size());
        // The server keeps the log as a date-time line followed by the text; the regex checks only
        // the shape of the timestamp.
        assertTrue(server.logs().get(0), server.logs().get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\npurchase check failed"));
    }

    /**
     * Goes to the canned server; post sends one k=v parameter with false as the fourth argument.
     */
    private List<String> request(String path, boolean post) {
        String url = "http://127.0.0.1:" + canned.getAddress().getPort() + path;
        return awaitEnd(callback -> {
            if (post) {
                WanRequest.getInstance().post(game, url, Collections.<String, Object>singletonMap("k", "v"), false, callback);
            } else {
                WanRequest.getInstance().get(game, url, callback);
            }
        });
    }

    /**
     * Lets a test pass any request that takes an HttpCallback as a lambda.
     */
    private interface Call {
        void send(HttpCallback callback);
    }

    /** Sends one request and runs the main looper until its onHttpEnd; gives the calls in order. */
    private static List<String> awaitEnd(Call call) {
        final List<String> calls = new ArrayList<>();
        call.send(new HttpCallback() {
            public void onHttpStart() {
                calls.add("start");
            }

            public void onHttpSuccess(String data) {
                calls.add("success: " + data);
            }

            public void onHttpError(String errorMsg) {
                calls.add("error: " + errorMsg);
            }

            public void onHttpEnd() {
                calls.add("end");
            }
        });
        try {
            SdkTest.await(() -> calls.contains("end"));
        } catch (AssertionError e) {
            throw new AssertionError("no onHttpEnd after " + calls);
        }
        return calls;
    }
}
