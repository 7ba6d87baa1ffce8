/*
 * Runs Google Play in-app billing for one activity through a single BillingClient: connect, look
 * up product details, launch the purchase flow, acknowledge, consume, and list owned purchases.
 * The manager registers itself as the purchases listener, so the outcome of startGooglePay arrives
 * later in onPurchasesUpdated and goes to the listener that startGooglePay stored.
 * isServiceConnected is shared by the connection callbacks and lets repeated
 * startServiceConnection calls answer at once. queryPurchases splits owned purchases into "bound"
 * and "unbound" lists using the developer payload that acknowledgePurchase sets.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * description google play支付
 * 待处理异常：
 * 目前库存已购买的单子，特别是未消耗的，无法同时处理多笔订单
 * 设计上是，订单不处理完，不要进行下一笔。如果订单不处理完，也不要新建对象。
 */

public class GoogleBillingManager implements PurchasesUpdatedListener {

    /**
     * Host for the purchase screen; launchBillingFlow needs it.
     */
    private Activity activity;
    /**
     * True only after a setup result of OK; cleared by a failed setup or a service disconnect.
     */
    private boolean isServiceConnected;
    private BillingClient billingClient;
    /**
     * Holds only one pending payment listener; each startGooglePay call replaces it.
     */
    private GoogleBillingResultListener<List<Purchase>> payResultListener;

    public GoogleBillingManager(Activity activity) {
        log("Creating Billing client. ");
        this.activity = activity;
        // setListener(this) routes every purchase update to onPurchasesUpdated; pending purchases
        // are enabled on the client.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()//支持挂起购买
                .setListener(this)
                .build();
        log("Starting setup.");
    }

    /**
     * description 启动服务连接
     */
    public void startServiceConnection(final GoogleBillingResultListener<Boolean> listener) {
        // When already connected, the listener is called synchronously before this method returns,
        // with no new connection attempt.
        if (isServiceConnected) {
            listener.success(isServiceConnected);
            return;
        }
        // The connection result arrives asynchronously, so callers must continue their work inside
        // the listener.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                log("Setup finished. Response code: " + responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    log("Google connected.");
                    isServiceConnected = true;
                    listener.success(isServiceConnected);
                } else {
                    log("Google did not connected.");
                    isServiceConnected = false;
                    listener.error(responseCode, billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No listener is told here; the cleared flag only makes the next
                // startServiceConnection reconnect.
                isServiceConnected = false;
            }
        });
    }

    /**
     * description 根据购买商品查询
     */
    public void querySkuDetails(final List<Purchase> purchases, final GoogleBillingResultListener<List<SkuDetails>> listener) {
        // Without a listener there is nobody to report to, so no query is made.
        if (null == listener) return;
        if (null == purchases || purchases.size() == 0) {
            // A null or empty list is reported as error code 0 instead of querying.
            listener.error(0, "purchase list is null");
            return;
        }

        List<String> skuIds = new ArrayList<>();
        // One SKU per purchase, in list order; duplicates are kept.
        for (Purchase purchase : purchases) {
            skuIds.add(purchase.getSku());
        }

        querySkuDetailsAsync(skuIds, listener);
    }

    /**
     * description 异步查询商品信息(控制台、货币、金额等）
     */
    public void querySkuDetailsAsync(List<String> skuIds, final GoogleBillingResultListener<List<SkuDetails>> listener) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Only the INAPP product type is queried; subscriptions are not included.
        params.setSkusList(skuIds).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        int responseCode = billingResult.getResponseCode();
                        // OK passes the details list through unchanged; any other code goes to
                        // error with the billing debug message.
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            listener.success(skuDetailsList);
                        } else {
                            listener.error(responseCode, billingResult.getDebugMessage());
                        }
                    }
                });
    }

    /**
     * description 新建支付请求
     */
    public void startGooglePay(SkuDetails skuDetails, String orderId, GoogleBillingResultListener<List<Purchase>> listener) {
        // Saved so that the asynchronous onPurchasesUpdated callback can reach this caller.
        payResultListener = listener;

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setDeveloperId(orderId)
                .setSkuDetails(skuDetails)
                .build();
        // The purchase result is not returned here; it arrives later through onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * description onPurchasesUpdated回调接口
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        log("get google pay result.");
        // OK forwards the purchase list, USER_CANCELED reports the code with a cancel message, and
        // every other code reports the code with the debug message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            //变为已购买状态，验证通过后 消耗订单
            log("支付成功");
            payResultListener.success(purchases);

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            log("取消支付");
            payResultListener.error(billingResult.getResponseCode(),"取消支付");
        } else {
            //处理其他错误代码
            log("支付失败：" + billingResult.getDebugMessage());
            payResultListener.error(billingResult.getResponseCode(),
                    " 支付失败：" + billingResult.getDebugMessage());
        }
    }

    /**
     * description 确认购买。只处理尚未绑定developerPayload的订单。
     */
    public void acknowledgePurchase(String developerId, final Purchase purchase, final GoogleBillingResultListener<Boolean> listener) {
        // Only a purchase with an empty developer payload is acknowledged. If a payload is already
        // set, no request is made and the listener is not called.
        if (TextUtils.isEmpty(purchase.getDeveloperPayload())) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setDeveloperPayload(developerId)
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            // The outcome is reported asynchronously: success(true) on OK, otherwise the code and
            // debug message.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                listener.success(true);
                            } else {
                                listener.error(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                    });

        }
    }

    /**
     * description 消耗购买。（消耗后，订单状态变为未购买状态。
     * 在确定支付订单、或验证后就可以消耗。
     * 非消耗型订单无须消耗）
     * 消耗订单，使订单状态回到未购买状态
     */
    public void consumePurchase(Purchase purchase, final GoogleBillingResultListener<String> listener) {
        // Consumption is keyed only by the purchase token; success hands that token back to the
        // listener.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())//消耗只能传token
                .build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.success(purchaseToken);
                } else {
                    listener.error(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * description 查询未消耗商品
     */
    public void queryPurchases(GoogleQueryListener listener) {
        boolean hasListener = listener != null;

        log("查询未消耗");
        // This query is synchronous, so the result is read right away rather than in a callback.
        Purchase.PurchasesResult queryResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        BillingResult billingResult = queryResult.getBillingResult();
        List<Purchase> purchasesList = queryResult.getPurchasesList();

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            log("查询成功");
            // A null or empty list goes to onNoPurchase, not to onSuccess with empty lists.
            if (purchasesList == null || purchasesList.size() == 0) {
                log("无未消耗商品");
                if (hasListener) listener.onNoPurchase();
                return;
            }

            log("未消耗商品数：" + purchasesList.size());
            List<Purchase> acknowledged = new ArrayList<>();
            List<Purchase> unacknowledged = new ArrayList<>();
            // A purchase with a payload goes to acknowledged. Else one with an empty order ID (a
            // pre-registration item) also goes to acknowledged. Anything else goes to
            // unacknowledged.
            for (Purchase purchase : purchasesList) {
                if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {//已绑定玩家信息的，都是未消耗商品
                    log("谷歌订单ID：" + purchase.getOrderId() + " --> 已绑定Id：" + purchase.getDeveloperPayload());
                    acknowledged.add(purchase);
                } else if (TextUtils.isEmpty(purchase.getOrderId())) {
                    log("预注册商品！");
                    acknowledged.add(purchase);
                } else {
                    unacknowledged.add(purchase);
                }
            }

            log("acknowledge：" + acknowledged.size());
            log("unAcknowledge：" + unacknowledged.size());
            if (hasListener) listener.onSuccess(acknowledged, unacknowledged);
        } else {
            log("查询失败：" + billingResult.getResponseCode());
            // The error text is the response code, then " ,", then the debug message.
            if (hasListener) listener.onError(billingResult.getResponseCode() + " ," + billingResult.getDebugMessage());
        }
    }

    /**
     * description 关闭连接
     */
    public void disconnect() {
        // Ends the client connection; this method leaves isServiceConnected as it is.
        if (billingClient != null) {
            log("google play disconnect!");
            billingClient.endConnection();
        }
    }


    private void log(String log) {
        LogUtil.i(log);
    }
}
