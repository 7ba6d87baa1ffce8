/*
 * Tests PayImpl's purchase flows for the store type that the SdkTest server reports: Google
 * billing, a web pay page, an offline page and ONE store. setPaidForTesting on BillingClient and
 * PurchaseClient decides whether a launched purchase is paid, and both keep purchases between
 * clients. Background purchase checks after login log to "wanSdk", and login waits for the last
 * line of the first check so that it cannot overlap the test's pay. Results show in the Recorder,
 * in server requests and in FirebaseAnalytics log lines.
 */
package com.dalvibex.international.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.dalvibex.international.sdk.SdkTest;
import com.dalvibex.international.sdk.base.BaseGame;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.othersdk.SdkManager;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayImplTest {

    // last lines the first background check after login logs: Google, ONE store off, ONE store on
    private static final String GOOGLE_CHECKED = "无未消耗商品";
    private static final String ONE_STORE_OFF = "current version is not support oneStore pay!!";
    private static final String ONE_STORE_CHECKED = "no purchases";

    @Rule
    public final SdkTest.Server server = new SdkTest.Server();
    private Activity game;
    /**
     * Passed as the pay callback; each test reads its calls.
     */
    private final SdkTest.Recorder pay = new SdkTest.Recorder();

    @Before
    public void setUp() throws Exception {
        game = SdkTest.game();
    }

    @After
    public void tearDown() throws Exception {
        // oneStoreUseable is static and one test sets it to true, so it is reset after every test.
        SdkTest.setStatic(SdkManager.class, "oneStoreUseable", false);
    }

    @Test
    public void googleUnpaidReportsUserCancelled() throws Exception {
        login(GOOGLE_CHECKED);
        pay();
        // An unpaid Google flow ends in an error with code 1.
        assertEquals("onError: 1，取消支付", pay.await("on"));
        assertProgressDismissed();
    }

    @Test
    public void googlePaidIsSettledConsumedAndCounted() throws Exception {
        login(GOOGLE_CHECKED);
        BillingClient.setPaidForTesting(true);
        pay();
        assertEquals(Collections.singletonList("onSuccess"), awaitCalls());
        // After settling, the purchase was consumed, so the store holds none.
        assertTrue(googlePurchases().isEmpty());
        assertTrue(server.requests().toString().contains("POST /sdk/pay_callback/google?token=" + SpUtil.getSdkToken()));
        List<ShadowLog.LogItem> counts = ShadowLog.getLogsForTag("FirebaseAnalytics");
        String counted = counts.get(counts.size() - 1).msg;
        // Value and currency match payInfo's money of "0.99", and the transaction id has the
        // server's WO order id form.
        assertTrue(counted, counted.matches("logEvent event=ecommerce_purchase params=\\{currency=USD, transaction_id=WO\\d+, type=google, value=0.99\\}"));
    }

    @Test
    public void webPayPageWhoseBackCancelsOnceRunsGooglePayForItsOrder() throws Exception {
        // Has the server send the order to a web pay page.
        server.webPay(true);
        login(GOOGLE_CHECKED);
        WebActivity page = payPage();
        // Back on the pay page reports cancel once and closes the page.
        page.onBackPressed();
        SdkTest.idle();
        assertEquals(Collections.singletonList("onError: cancel"), pay.calls);
        assertTrue(page.isFinishing());

        page = payPage();
        // The order id in the page URL is reused for the Google purchase started from the page.
        String orderId = Uri.parse(page.getIntent().getStringExtra("WEB_URL")).getQueryParameter("order_id");
        BillingClient.setPaidForTesting(true);
        // The page asks the game, through the bridge, to run Google pay for that product and
        // order.
        SdkTest.bridge(page).H5GameMutually("googlePay", "{\"productId\":\"gems_100\",\"orderId\":\"" + orderId + "\"}");
        // The success is the second call, after the earlier cancel.
        SdkTest.await(() -> pay.calls.size() == 2);
        assertEquals("onSuccess", pay.calls.get(1));
        List<ShadowLog.LogItem> counts = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // The counted purchase carries the page's order id.
        assertTrue(counts.get(counts.size() - 1).msg.contains("transaction_id=" + orderId + ", type=google"));
    }

    /** The game pays, and the web pay page that the order's cut opens is built. */
    private WebActivity payPage() {
        pay();
        final Intent[] started = new Intent[1];
        // Assigned inside the lambda so that the intent it found can be used after await.
        SdkTest.await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(WebActivity.TYPE_PAY, started[0].getStringExtra("WEB_TYPE"));
        String url = started[0].getStringExtra("WEB_URL");
        // The URL must carry a WO order id and the current token.
        assertTrue(url, url.matches(server.baseUrl() + "pay/web\\?order_id=WO\\d+&token=" + SpUtil.getSdkToken()));
        // Builds the started WebActivity from its intent and runs it up to resumed.
        return Robolectric.buildActivity(WebActivity.class, started[0]).setup().get();
    }

    @Test
    public void offlineStoreOpensThePayPageWhosePaySuccessReachesTheGame() throws Exception {
        // With store type 1, pay opens the offline page checked below and no store.
        server.storeType(1);
        SdkTest.login(game);
        pay();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.TYPE_FLOAT, started.getStringExtra("WEB_TYPE"));
        assertEquals(server.baseUrl() + "pay/offline?from=sdk&token=" + SpUtil.getSdkToken(), started.getStringExtra("WEB_URL"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        SdkTest.bridge(page).H5GameMutually("paySuccess", "{}");
        // paySuccess from the page reaches the pay callback at once, with no idle.
        assertEquals(Collections.singletonList("onSuccess"), pay.calls);
    }

    @Test
    public void oneStoreOffReportsErrorAndDismissesProgress() throws Exception {
        // Store type 5 while oneStoreUseable is false, so ONE store reports the line in
        // ONE_STORE_OFF.
        server.storeType(5);
        login(ONE_STORE_OFF);
        pay();
        assertEquals("onError: " + ONE_STORE_OFF, pay.await("on"));
        assertProgressDismissed();
    }

    @Test
    public void oneStorePaymentScreenResultCompletesThePay() throws Exception {
        // Turns ONE store on for this test only; tearDown turns it off.
        SdkTest.setStatic(SdkManager.class, "oneStoreUseable", true);
        server.storeType(5);
        login(ONE_STORE_CHECKED);
        PurchaseClient.setPaidForTesting(true);
        pay();
        final ShadowActivity.IntentForResult[] screen = new ShadowActivity.IntentForResult[1];
        // Waits for a started-for-result intent with the purchase action and skips any other.
        SdkTest.await(() -> (screen[0] = shadowOf(game).getNextStartedActivityForResult()) != null
                && PurchaseClient.ACTION_PURCHASE.equals(screen[0].intent.getAction()));
        // Reads the purchase id from the screen's purchase data so that it can be found in the
        // callback request.
        String purchaseId = new PurchaseData(screen[0].intent.getStringExtra(PurchaseClient.EXTRA_PURCHASE_DATA), "").getPurchaseId();
        // Sends RESULT_OK for the screen's request code into the SDK through BaseGame.
        BaseGame.getInstance().onActivityResult(screen[0].requestCode, Activity.RESULT_OK, screen[0].intent);
        assertEquals(Collections.singletonList("onSuccess"), awaitCalls());
        String requests = server.requests().toString();
        assertTrue(requests, requests.contains("POST /sdk/pay_callback/onestore?token=" + SpUtil.getSdkToken()) && requests.contains(purchaseId));
        // The purchase kept by PurchaseClient was consumed.
        assertTrue(((Map<?, ?>) SdkTest.getStatic(PurchaseClient.class, "keptPurchases")).isEmpty());
    }

    @Test
    public void pendingPurchaseIsSettledSilentlyByTheFirstCheckAfterLogin() throws Exception {
        // Makes a real order and a bought, acknowledged but unconsumed purchase before login, so
        // the first check after login finds it.
        SdkTest.init(game);
        String orderId = order();
        keepAcknowledgedPurchase(orderId);
        SdkTest.login(game);
        SdkTest.await(() -> googlePurchases().isEmpty());
        String requests = server.requests().toString();
        // The order id reaches the server as the purchase's developerPayload.
        assertTrue(requests, requests.contains("POST /sdk/pay_callback/google?token=" + SpUtil.getSdkToken())
                && requests.contains("\"developerPayload\":\"" + orderId + "\""));
    }

    @Test
    public void backgroundChecksNeverReachThePayCallbackEvenOnError() throws Exception {
        login(GOOGLE_CHECKED);
        pay();
        pay.await("on");
        // The progress dialog left by this pay, after its error.
        Dialog progress = ShadowDialog.getLatestDialog();
        // STORE_TYPE is static, so the next background check takes the ONE store path.
        SdkTest.setStatic(PayImpl.class, "STORE_TYPE", 5);
        // onStop followed by onRestart starts another background check, which ends with the
        // ONE_STORE_OFF line.
        BaseGame.getInstance().onStop(game);
        BaseGame.getInstance().onRestart(game);
        awaitLog(ONE_STORE_OFF);
        SdkTest.idle();
        // The check added no pay call, showed no new dialog, and left the old progress hidden.
        assertEquals(1, pay.calls.size());
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertFalse(progress.isShowing());
    }

    /** Logs in and waits for the first background check, so it can't race the test's pay. */
    private void login(String lastLogOfFirstCheck) throws Exception {
        SdkTest.login(game);
        awaitLog(lastLogOfFirstCheck);
    }

    private void pay() {
        BaseGame.getInstance().pay(game, payInfo(), pay);
    }

    private static PayInfo payInfo() {
        PayInfo info = new PayInfo();
        info.setProductId("gems_100");
        info.setProductName("100 gems");
        info.setMoney("0.99");
        info.setExtraInfo("extra");
        info.setRoleInfo(new RoleInfo());
        return info;
    }

    /**
     * Idles after the first call so that a late second call would also be in the list.
     */
    private List<String> awaitCalls() {
        pay.await("on");
        SdkTest.idle();
        return pay.calls;
    }

    /**
     * The latest dialog must be a ProgressDialog that is no longer shown.
     */
    private void assertProgressDismissed() {
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
    }

    /** An order made by the server, as the pay flow gets it. */
    private String order() {
        final String[] data = new String[1];
        // Uses the same helper as the pay flow. Either result is stored, so the wait ends, and
        // order_id is then read from it.
        WanRequestHelper.getOrder(game, payInfo(), new HttpCallback() {
            public void onHttpSuccess(String result) {
                data[0] = result;
            }

            public void onHttpError(String errorMsg) {
                data[0] = errorMsg;
            }
        });
        SdkTest.await(() -> data[0] != null);
        return JsonUtils.getStringValue(data[0], "order_id");
    }

    /** A purchase the store keeps bought and acknowledged for orderId but not consumed. */
    private void keepAcknowledgedPurchase(String orderId) {
        final String[] token = new String[1];
        // The listener keeps the first purchase's token. The next lines use token[0] at once, so
        // launchBillingFlow must call the listener before it returns.
        BillingClient store = BillingClient.newBuilder(game).setListener((result, purchases) -> token[0] = purchases.get(0).getPurchaseToken()).build();
        BillingClient.setPaidForTesting(true);
        store.launchBillingFlow(game, BillingFlowParams.newBuilder().setSkuDetails(new SkuDetails("{\"productId\":\"gems_100\"}")).build());
        store.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token[0]).setDeveloperPayload(orderId).build(), result -> { });
        assertEquals(1, googlePurchases().size());
    }

    private List<?> googlePurchases() {
        // Queries in-app purchases through a new client each time.
        return BillingClient.newBuilder(game).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    private static void awaitLog(String text) {
        SdkTest.await(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("wanSdk")) {
                // Matches the end of the line, since the logged message may carry text before it.
                if (item.msg.endsWith(text)) {
                    return true;
                }
            }
            return false;
        });
    }
}
