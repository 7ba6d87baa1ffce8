/*
 * Tests that game events, registration and purchases reach the Facebook, Firebase, Adjust and
 * AppsFlyer integrations by reading the messages each logs under its tag in ShadowLog. setUp turns
 * on AppsFlyer through SdkManager's static flag before initialising its helper, so AppsFlyer lines
 * are logged too. assertLogged looks for a single line that contains every expected part, and
 * counted() totals event lines so a test can show that a later step logged nothing new.
 */
package com.dalvibex.international.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Bundle;

import com.dalvibex.international.sdk.SdkTest;
import com.dalvibex.international.sdk.base.BaseGame;
import com.dalvibex.international.sdk.othersdk.SdkManager;
import com.dalvibex.international.sdk.othersdk.appsFly.AppsFlyHelper;
import com.dalvibex.international.sdk.ui.WebActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EventCountUtilTest {

    /**
     * The log tags counted() sums over.
     */
    private static final String[] TAGS = {"FacebookAppEvents", "FirebaseAnalytics", "Adjust", "AppsFlyer"};

    @Rule
    public final SdkTest.Server server = new SdkTest.Server();

    @Before
    public void setUp() throws Exception {
        // The flag is set before AppsFlyerHelper.init runs.
        SdkTest.setStatic(SdkManager.class, "appsFlyUseable", true);
        AppsFlyHelper.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void gameEventsReachEveryStandIn() {
        Bundle event = new Bundle();
        event.putString("level", "2");
        // Facebook shows valueToSum as its own field, while the other integrations keep it among
        // the params.
        event.putDouble("valueToSum", 9.5);
        BaseGame game = BaseGame.getInstance();
        game.countFirebaseEvent("level_up", event);
        game.countAdjustEvent("adjustlevel", event);
        game.countAppsFlyerEvent("level_up", event);
        game.countFaceBookEvent("level_up", event);
        assertLogged("FacebookAppEvents", "event=level_up valueToSum=9.5 params={level=2}");
        assertLogged("FirebaseAnalytics", "logEvent event=level_up params={level=2, valueToSum=9.5}");
        // A plain Adjust event carries no revenue, currency or order, which its line prints as
        // null.
        assertLogged("Adjust", "trackEvent token=adjustlevel revenue=null currency=null orderId=null callbackParams={level=2, valueToSum=9.5}");
        assertLogged("AppsFlyer", "trackEvent event=level_up params={level=2, valueToSum=9.5}");
    }

    @Test
    public void onlyANewUsersLoginCountsRegistrationWithItsUid() throws Exception {
        Activity activity = SdkTest.game();
        // Logging in a new user must count a registration with that uid in every integration, plus
        // Adjust's quick-login token.
        String uid = SdkTest.login(activity).user.getUid();
        assertLogged("FirebaseAnalytics", "logEvent event=sign_up params={uid=" + uid + "}");
        assertLogged("FacebookAppEvents", "event=fb_mobile_complete_registration params={fb_registration_method=Account, time=", "uid=" + uid + "}");
        assertLogged("Adjust", "trackEvent token=adjustregister revenue=null currency=null orderId=null callbackParams={uid=" + uid + "}");
        assertLogged("AppsFlyer", "trackEvent event=af_complete_registration params={af_customer_user_id=" + uid + "}");
        // The trailing space makes "adjustquickok" an exact token match.
        assertLogged("Adjust", "trackEvent token=adjustquickok ");

        // Snapshot of the event lines so far; the same user then logs in again through the login
        // page's loginSuccess.
        int logged = counted();
        SdkTest.Recorder again = new SdkTest.Recorder();
        BaseGame.getInstance().setUserCallback(again);
        BaseGame.getInstance().login(activity);
        WebActivity page = SdkTest.openStarted(activity);
        SdkTest.bridge(page).H5GameMutually("loginSuccess", SdkTest.guestJson(page));
        SdkTest.bridge(page).H5GameMutually("closeLoginWindow", "");
        assertEquals("onLoginSuccess: " + uid, again.await("onLogin"));
        // The count is unchanged, so the repeated login added no event line at all.
        assertEquals(logged, counted());
    }

    @Test
    public void paySuccessCountsTheFilteredPriceWithItsCurrencyAndOrder() {
        // "$1,299.50" is filtered to the number 1299.5 for Facebook, Adjust and Firebase, while
        // AppsFlyer's af_revenue shows 1299.50.
        EventCountUtil.paySuccess("$1,299.50", "USD", "order-1", "google");
        assertLogged("FacebookAppEvents", "logPurchase appId=100000000000001 amount=1299.5 currency=USD params={order_id=order-1,", "type=google");
        assertLogged("Adjust", "trackEvent token=adjustpay revenue=1299.5 currency=USD orderId=order-1 ");
        assertLogged("FirebaseAnalytics", "logEvent event=ecommerce_purchase params={currency=USD, transaction_id=order-1, type=google, value=1299.5}");
        assertLogged("AppsFlyer", "trackEvent event=af_purchase params={af_currency=USD, af_revenue=1299.50, order_id=order-1, type=google, uid=-1}");

        int logged = counted();
        // An empty price and a zero price must log nothing.
        EventCountUtil.paySuccess("", "USD", "order-2", "google");
        EventCountUtil.paySuccess("0", "USD", "order-3", "google");
        assertEquals(logged, counted());
    }

    /** Fails unless one line that tag logged holds every part. */
    private static void assertLogged(String tag, String... parts) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean found = true;
            for (String part : parts) {
                // Every part is checked against the same line, so parts spread over different
                // lines do not count as found.
                found &= item.msg.contains(part);
            }
            if (found) {
                return;
            }
            all.append('\n').append(item.msg);
        }
        // The failure message lists every line the tag logged.
        fail(tag + " logged no line with " + String.join(" ... ", parts) + ":" + all);
    }

    /** The events (not lifecycle calls) the stand-ins logged so far. */
    private static int counted() {
        int count = 0;
        for (String tag : TAGS) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                // Counts only lines starting with "log" (logEvent, logPurchase) or "trackEvent";
                // any other line under these tags is not counted.
                count += item.msg.startsWith("log") || item.msg.startsWith("trackEvent") ? 1 : 0;
            }
        }
        return count;
    }
}
