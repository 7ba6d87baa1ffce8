/*
 * Test support shared by the SDK's Robolectric tests. A JUnit rule resets static SDK state by
 * reflection and runs an SdkServer for each test. Polling helpers drain the main looper until a
 * condition holds or 10 s pass. init and login drive BaseGame as a game would, and login goes
 * through the WebActivity's JavaScript bridge. Recorder turns each callback into a string that
 * assertions can match.
 */
package com.dalvibex.international.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.dalvibex.international.sdk.base.BaseGame;
import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.callback.ExitCallback;
import com.dalvibex.international.sdk.callback.InitCallback;
import com.dalvibex.international.sdk.callback.PayCallback;
import com.dalvibex.international.sdk.callback.UserCallback;
import com.dalvibex.international.sdk.callback.UserIconCallback;
import com.dalvibex.international.sdk.config.Constants;
import com.dalvibex.international.sdk.floatview.FloatManager;
import com.dalvibex.international.sdk.impl.InitImpl;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;
import com.facebook.AccessToken;
import com.onestore.iap.api.PurchaseClient;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdkserver.SdkServer;

/**
 * Shared steps of the tests: the SDK server stand-in on the shipped apiBase port, running the main
 * looper until something happens, init and login the way a game and the login page do, and a
 * recorder of every game callback.
 */
public final class SdkTest {

    private SdkTest() {
    }

    /** Every game callback, recorded as "onX" or "onX: detail". */
    public static class Recorder implements InitCallback, UserCallback, PayCallback, ExitCallback, UserIconCallback {
        /**
         * add, has and the scan in await all lock the recorder, so a callback landing mid-scan
         * cannot change the list under iteration.
         */
        public final List<String> calls = new ArrayList<>();
        /**
         * The last user handed to onLoginSuccess; it is null until one arrives.
         */
        public UserInfo user;

        private synchronized void add(String call) {
            calls.add(call);
        }

        public synchronized boolean has(String prefix) {
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }

        /** Runs the main looper until a call starting with prefix came, and gives it. */
        public String await(final String prefix) {
            // has is polled between looper passes, so callbacks posted to the main thread get
            // delivered while the test waits.
            SdkTest.await(new Callable<Boolean>() {
                public Boolean call() {
                    return has(prefix);
                }
            });
            // calls only grows, so after the wait a match exists, and this scan returns the
            // earliest one.
            synchronized (this) {
                for (String call : calls) {
                    if (call.startsWith(prefix)) {
                        return call;
                    }
                }
            }
            return null;
        }

        public void onSuccess() {
            add("onSuccess");
        }

        public void onSuccess(String iconUrl) {
            add("onSuccess: " + iconUrl);
        }

        public void onError(String errorMsg) {
            add("onError: " + errorMsg);
        }

        public void onLoginSuccess(UserInfo userInfo) {
            user = userInfo;
            add("onLoginSuccess: " + userInfo.getUid());
        }

        public void onLoginError(String errorMsg) {
            add("onLoginError: " + errorMsg);
        }

        public void onLogout() {
            add("onLogout");
        }
    }

    public static SdkServer startServer() throws Exception {
        // Starts a server on that same port outside any rule; nothing here stops it again.
        return new SdkServer(new URL(Constants.API_BASE).getPort()).start();
    }

    /**
     * A test's rule: the SDK's process-wide state reset, then the SDK server stand-in on the
     * shipped apiBase port for the length of the test.
     */
    public static class Server extends SdkServer implements TestRule {

        public Server() {
            // Binds to the port in Constants.API_BASE so the SDK's configured requests arrive
            // here. Because the port is fixed, only one such server can run at a time.
            super(Uri.parse(Constants.API_BASE).getPort());
        }

        @Override
        public Statement apply(final Statement test, Description description) {
            return new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    // State is reset before the server starts, so no earlier test's singletons,
                    // pay timer or billing state carry into this one.
                    reset();
                    start();
                    try {
                        test.evaluate();
                    } finally {
                        // Stopping in finally frees the fixed port for the next test even when
                        // this test fails.
                        stop();
                    }
                }
            };
        }
    }

    public static void idle() {
        // Runs the tasks already due on the main looper, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done answers true; fails after 10 s. */
    public static void await(Callable<Boolean> done) {
        // The deadline uses wall-clock time, because pool threads work in real time while the
        // looper is driven by hand.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("nothing came in 10 s");
                }
                idle();
                // The short sleep gives pool threads time to post their results back to the
                // looper.
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // The timeout is rethrown as is, while any other exception, from done or from the
            // sleep, is wrapped so callers need no throws clause.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static Activity game() {
        // A plain Activity taken through create, start and resume, standing in for the game's
        // activity.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static Recorder init(Activity activity) {
        Recorder recorder = new Recorder();
        BaseGame.getInstance().init(activity, recorder);
        // Waits for whichever of onSuccess or onError init reports first.
        recorder.await("on");
        return recorder;
    }

    /** Init, then login as the login page does it: its guest account handed to the bridge. */
    public static Recorder login(Activity activity) throws Exception {
        init(activity);
        // A second recorder receives the login results, kept apart from the one init returns.
        Recorder recorder = new Recorder();
        BaseGame.getInstance().setUserCallback(recorder);
        BaseGame.getInstance().login(activity);
        // login starts the login page, and the page is built from the intent that the game
        // activity started.
        WebActivity page = openStarted(activity);
        WebActivity.AndroidForJs bridge = bridge(page);
        // Hands the bridge the guest account embedded in the served login page, then closes the
        // login window as the page would.
        bridge.H5GameMutually("loginSuccess", guestJson(page));
        bridge.H5GameMutually("closeLoginWindow", "");
        recorder.await("onLoginSuccess");
        return recorder;
    }

    /** Builds the WebActivity that activity started last. */
    public static WebActivity openStarted(Activity activity) {
        // Taking the started intent consumes it, so a later call sees the next one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    public static WebView webView(WebActivity page) {
        return page.findViewById(ResourceUtil.getResId("wan_webView"));
    }

    public static WebActivity.AndroidForJs bridge(WebActivity page) {
        // Fetches the object registered under the name WebHelper.JsName holds.
        return (WebActivity.AndroidForJs) shadowOf(webView(page)).getJavascriptInterface("AndroidForJs");
    }

    /** The guest-login JSON of the login page that page loaded. */
    public static String guestJson(WebActivity page) throws Exception {
        // Downloads the page the WebView last loaded straight from the server.
        String html = fetch(shadowOf(webView(page)).getLastLoadedUrl());
        Matcher matcher = Pattern.compile("<script type=\"application/json\" id=\"guest\">(.*?)</script>").matcher(html);
        if (!matcher.find()) {
            throw new AssertionError("no guest account in " + html);
        }
        return matcher.group(1);
    }

    public static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        // The \A delimiter makes next() return the whole stream as one token, and an empty body
        // gives "".
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        in.close();
        return text;
    }

    /** Clears the SDK's and the stand-ins' process-wide state, which outlives one test. */
    public static void reset() throws Exception {
        // The pay timer is cancelled before the instance is dropped, so it cannot keep firing into
        // a later test.
        PayImpl pay = (PayImpl) getStatic(PayImpl.class, "instance");
        if (pay != null) {
            pay.destroyTimerTask();
        }
        setStatic(PayImpl.class, "instance", null);
        // Puts STORE_TYPE and PAY_TYPE back to the values tests start from, since an init answer
        // overwrites STORE_TYPE.
        setStatic(PayImpl.class, "STORE_TYPE", 3);
        setStatic(PayImpl.class, "PAY_TYPE", "google");
        setStatic(InitImpl.class, "instance", null);
        // With hasInit cleared, InitImpl.isInit() starts false in each test.
        setStatic(InitImpl.class, "hasInit", false);
        setStatic(LoginImpl.class, "instance", null);
        setStatic(FloatManager.class, "logoFloatView", null);
        setStatic(ToastUtil.class, "toast", null);
        // The billing clients' test state and the Facebook token are also process-wide, so they
        // are cleared here too.
        BillingClient.resetForTesting();
        PurchaseClient.resetForTesting();
        AccessToken.setCurrentAccessToken(null);
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible opens private fields, and passing null as the owner works here only
        // because these fields are static.
        field.setAccessible(true);
        return field.get(null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
