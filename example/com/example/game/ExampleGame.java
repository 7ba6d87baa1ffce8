/*
 * Drives the SDK from start to finish inside a Robolectric JUnit run. run starts an SdkServer on
 * the port taken from Constants.API_BASE and always stops it, while play works through twelve
 * numbered steps against one GameActivity and the BaseGame singleton. SDK callbacks write their
 * text into the shared answer buffer. The await helpers pump the main looper until that buffer, or
 * another condition, is satisfied, and then each step prints its result. Steps rely on their
 * order: the role step reads the uid parsed during login, and logout and the lifecycle teardown
 * come last.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dalvibex.international.sdk.base.BaseGame;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.callback.ExitCallback;
import com.dalvibex.international.sdk.callback.InitCallback;
import com.dalvibex.international.sdk.callback.PayCallback;
import com.dalvibex.international.sdk.callback.UserCallback;
import com.dalvibex.international.sdk.callback.UserIconCallback;
import com.dalvibex.international.sdk.config.ConfigUtil;
import com.dalvibex.international.sdk.config.Constants;
import com.dalvibex.international.sdk.floatview.FloatView;
import com.dalvibex.international.sdk.impl.RoleImpl;
import com.dalvibex.international.sdk.othersdk.SdkManager;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdkserver.SdkServer;

/**
 * The example game, run under Robolectric: it starts the SDK server stand-in where the shipped
 * apiBase points, opens GameActivity and goes through the SDK's jobs in order, printing what each
 * callback gives. Where the login page's JavaScript would call the SDK's bridge, it does that part.
 * Run: mvn -B -q test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Holds the text written by callbacks, which may run on any thread, and is read by await;
     * every access locks on this builder.
     */
    private final StringBuilder answer = new StringBuilder();

    @Test
    public void run() throws Exception {
        // The port comes from the configured apiBase so the SDK's requests reach this server; the
        // finally block stops it even when a step throws.
        SdkServer server = new SdkServer(new URL(Constants.API_BASE).getPort()).start();
        try {
            play(server);
        } finally {
            server.stop();
        }
    }

    private void play(SdkServer server) throws Exception {
        BaseGame game = BaseGame.getInstance();
        // setup() runs create, start and resume, so GameActivity has already forwarded onCreate to
        // the SDK before init is called; the permission read below depends on that.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        final GameActivity activity = controller.get();
        print("start", "SDK server stand-in at " + server.baseUrl() + "; onCreate asked for "
                + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        game.init(activity, new InitCallback() {
            public void onSuccess() {
                answer("InitCallback.onSuccess");
            }

            public void onError(String errorMsg) {
                answer("InitCallback.onError: " + errorMsg);
            }
        });
        // Blocks until one of the two init callbacks has written its text, or fails after 15 s.
        print("1 init", await());

        game.setUserCallback(new UserCallback() {
            public void onLoginSuccess(UserInfo userInfo) {
                answer("UserCallback.onLoginSuccess: " + userInfo);
            }

            public void onLoginError(String errorMsg) {
                answer("UserCallback.onLoginError: " + errorMsg);
            }

            public void onLogout() {
                answer("UserCallback.onLogout");
            }
        });
        game.login(activity);
        // login is expected to have started the WebActivity; the intent carries the page address
        // under the WEB_URL extra.
        Intent loginPage = shadowOf(activity).getNextStartedActivity();
        String url = loginPage.getStringExtra("WEB_URL");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, loginPage).setup().get();
        WebView webView = web.findViewById(ResourceUtil.getResId("wan_webView"));
        // What the login page's script does: hand its guest account to the bridge, then close.
        Matcher guest = Pattern.compile("<script type=\"application/json\" id=\"guest\">(.*?)</script>").matcher(fetch(url));
        // The result of find() is not checked; if the page has no guest script block, the group(1)
        // calls below throw IllegalStateException and end the run.
        guest.find();
        // The object the WebActivity registered under the name AndroidForJs, taken from the shadow
        // WebView so its methods can be called directly.
        WebActivity.AndroidForJs bridge = (WebActivity.AndroidForJs) shadowOf(webView).getJavascriptInterface("AndroidForJs");
        bridge.H5GameMutually("loginSuccess", guest.group(1));
        bridge.H5GameMutually("closeLoginWindow", "");
        // Everything after "token=" is masked before printing, e.g. ".../sdk/login?token=abc"
        // prints as ".../sdk/login?token=...".
        print("2 login", "page " + shadowOf(webView).getLastLoadedUrl().replaceAll("token=.*", "token=...")
                + " -> " + await() + "; page closed: " + web.isFinishing());

        RoleInfo role = new RoleInfo();
        role.setServerId("1");
        role.setServerName("S1");
        role.setRoleId("9001");
        role.setRoleName("Hero");
        role.setRoleLevel("1");
        game.setRoleInfo(activity, RoleImpl.TYPE_ROLE_CREATE, role);
        // The greedy regex keeps only the uid digits, e.g. {"uid":"1234","name":"g"} gives 1234;
        // if the JSON has no such field, replaceAll returns the whole JSON unchanged.
        final String uid = guest.group(1).replaceAll(".*\"uid\":\"(\\d+)\".*", "$1");
        // A final copy so the anonymous Callable below can read the server.
        final SdkServer srv = server;
        // Polls the server until it holds a role for this uid, instead of reading once right after
        // setRoleInfo returns.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return srv.role(uid) != null;
            }
        });
        print("3 role create", "the server keeps for user " + uid + ": " + server.role(uid));

        // The shadow of the activity's WindowManager lists every view added to its windows;
        // floatViews picks out the FloatView ones.
        final ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return floatViews(windows) > 0;
            }
        });
        print("4 float view", floatViews(windows) + " float logo view added to the game's window");

        game.requestFacebookFriends(activity);
        print("5 facebook friends", "opened " + shadowOf(activity).getNextStartedActivity()
                .getStringExtra("WEB_URL").replaceAll("token=.*", "token=..."));

        Bundle event = new Bundle();
        event.putString("level", "2");
        game.countFaceBookEvent("level_up", event);
        game.countFirebaseEvent("level_up", event);
        game.countAdjustEvent("adjustlevel", event);
        game.countAppsFlyerEvent("level_up", event);
        // lastLog reports the newest message under each tag; AppsFlyer is read only when
        // SdkManager says it is usable.
        print("6 count events", "Facebook: " + lastLog("FacebookAppEvents") + "\n    Firebase: " + lastLog("FirebaseAnalytics")
                + "\n    Adjust: " + lastLog("Adjust") + "\n    AppsFlyer: " + (SdkManager.isAppsFlyUseable()
                ? lastLog("AppsFlyer") : "not counted, sdkTag " + ConfigUtil.instance().getSdkTag() + " does not turn AppsFlyer on"));

        game.getUserIcon(activity, new UserIconCallback() {
            public void onSuccess(String iconUrl) {
                answer("UserIconCallback.onSuccess: " + iconUrl);
            }

            public void onError(String errorMsg) {
                answer("UserIconCallback.onError: " + errorMsg);
            }
        });
        print("7 user icon", await());

        PayInfo payInfo = new PayInfo();
        payInfo.setProductId("gems_100");
        payInfo.setProductName("100 gems");
        payInfo.setMoney("0.99");
        payInfo.setExtraInfo("example");
        payInfo.setRoleInfo(role);
        game.pay(activity, payInfo, new PayCallback() {
            public void onSuccess() {
                answer("PayCallback.onSuccess");
            }

            public void onError(String errorMsg) {
                answer("PayCallback.onError: " + errorMsg);
            }
        });
        print("8 pay (Google billing)", await());

        game.exit(activity, new ExitCallback() {
            public void onSuccess() {
                answer("ExitCallback.onSuccess");
            }
        });
        // Takes the dialog that exit just built; clicking its positive button is expected to
        // produce the ExitCallback answer.
        AlertDialog exitDialog = ShadowAlertDialog.getLatestAlertDialog();
        exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        print("9 exit dialog", "OK -> " + await());

        game.openNaverHome(activity);
        print("10 naver home", SdkManager.isNaverCafeUseable() ? "opened " + shadowOf(activity).getNextStartedActivity()
                : "nothing opened: sdkTag " + ConfigUtil.instance().getSdkTag() + " does not turn Naver cafe on");

        game.logout(activity);
        // Reports how many FloatView instances are still attached after logout.
        print("11 logout", await() + "; float logo views left: " + floatViews(windows));

        // Each step is forwarded to the SDK by GameActivity; destroy leaves isDestroyed true.
        controller.pause().stop().destroy();
        print("12 lifecycle", "onPause, onStop, onDestroy forwarded; activity destroyed: " + activity.isDestroyed());
    }

    /**
     * Appends rather than replaces, so two callbacks before one await come back joined, e.g.
     * "InitCallback.onSuccessInitCallback.onSuccess".
     */
    private void answer(String text) {
        synchronized (answer) {
            answer.append(text);
        }
    }

    /** Runs the main looper until a callback has answered, then gives and clears that answer. */
    private String await() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (answer) {
                    return answer.length() > 0;
                }
            }
        });
        // Reads and clears under one lock, so text appended between the read and the clear cannot
        // be lost.
        synchronized (answer) {
            String text = answer.toString();
            answer.setLength(0);
            return text;
        }
    }

    /**
     * Checks the condition before the time limit, so an already true condition returns at once.
     * Otherwise it idles the main looper so posted callbacks run, then sleeps 20 ms so background
     * threads can progress. After 15000 ms it throws AssertionError.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in 15 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Counts only views that are FloatView instances; other views in the window are ignored.
     */
    private static int floatViews(ShadowWindowManagerImpl windows) {
        int count = 0;
        for (View view : windows.getViews()) {
            count += view instanceof FloatView ? 1 : 0;
        }
        return count;
    }

    /**
     * Uses the shadow log kept for the tag and returns its last message, or a placeholder text
     * when nothing was logged.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? "(nothing logged)" : logs.get(logs.size() - 1).msg;
    }

    /**
     * Reads the whole body in 4096-byte chunks and decodes it as UTF-8 only at the end, so
     * multibyte characters split across chunks decode correctly.
     */
    private static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Every line is prefixed with "[example]" and the step name, so the output can be filtered
     * from other test logs.
     */
    private static void print(String step, String result) {
        System.out.println("[example] " + step + ": " + result);
    }
}
