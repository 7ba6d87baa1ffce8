/*
 * Carries out a complete Google Play payment for the SDK on top of GoogleBillingManager. googlePay
 * connects, fetches the product's details, then either launches a new purchase or reuses an owned
 * one, and acknowledges it with the game order ID. It then runs queryAndConsume, which lists owned
 * purchases and sends the bound ones with their details to the SDK server for checking. Only
 * purchases whose tokens the server returns are consumed, and each successful consumption is
 * counted as a payment. Each step runs inside the previous step's callback, and failures reach the
 * caller's listener as message strings.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * description 谷歌支付流程
 * 前台已收到订单或收到但被消耗了服务器没收到，需要查询未消耗订单，验证后，提交服务器，再收到成功后，消耗订单
 */
public class GooglePayUtils {

    /**
     * Payment type tag sent to the server check and to payment analytics.
     */
    public static final String PAY_TYPE = "google";
    private Activity activity;
    /**
     * One manager per instance, so its single pending-payment listener belongs to this object.
     */
    private GoogleBillingManager billingManager;

    public GooglePayUtils(Activity activity) {
        this.activity = activity;
        billingManager = new GoogleBillingManager(activity);
    }

    private void log(String log) {
        LogUtil.i(log);
    }

    /**
     * description 谷歌支付
     * 1.查询sku信息（没有则退出报错）。
     * 2.唤起google支付：
     * 现调google支付回调界面。
     * 如果成功，确认购买，再消耗订单
     * 如果失败，不处理。
     * ==》灵活使用查询未消耗订单。
     * unTake 不为空时，代表已有订单正在支付
     * 预注册商品没有orderId，同时返回的都是已绑定订单状态。
     */
    public void googlePay(String productId, final String orderId, Purchase unTake, final GooglePayListener listener) {
        log("google pay start.");
        log("productId：" + productId);

        log("check connect");
        //确认联接状态
        billingManager.startServiceConnection(new GoogleBillingResultListener<Boolean>() {
            @Override
            public void success(Boolean isConnected) {
                log("google pay connected");
                // Details are requested for exactly one product ID.
                List<String> skuIds = new ArrayList<>();
                skuIds.add(productId);

                log("search sku details.");
                billingManager.querySkuDetailsAsync(skuIds, new GoogleBillingResultListener<List<SkuDetails>>() {
                    @Override
                    public void success(List<SkuDetails> skuDetails) {
                        log("search success, size: " + skuDetails.size());
                        // Only the first returned detail is used, and it is passed on with the
                        // purchase.
                        SkuDetails productDetail = skuDetails.get(0);

                        // A non-null unTake is an already owned purchase, so no new purchase flow
                        // starts and it goes straight to acknowledging.
                        if (unTake != null) {
                            log("Sku already own");
                            acknowledgedAndTake(orderId, unTake, productDetail, listener);
                        } else {
                            log("request google pay.");
                            billingManager.startGooglePay(productDetail, orderId, new GoogleBillingResultListener<List<Purchase>>() {
                                @Override
                                public void success(List<Purchase> purchases) {
                                    // Only the first purchase in the update is acknowledged.
                                    acknowledgedAndTake(orderId, purchases.get(0), productDetail, listener);
                                }

                                @Override
                                public void error(int responseCode, String debugMessage) {
                                    // Message format is the code, a full-width comma, then the
                                    // debug text, e.g. code 7 gives "7，" followed by the text.
                                    listener.onError(responseCode + "，" + debugMessage);
                                }
                            });
                        }

                    }

                    @Override
                    public void error(int responseCode, String debugMessage) {
                        listener.onError(responseCode + "，" + debugMessage);
                    }
                });
            }

            @Override
            public void error(int responseCode, String debugMessage) {
                // Only the debug message is reported; the response code is dropped.
                listener.onError("连接谷歌失败：" + debugMessage);
            }
        });
    }

    /**
     * description 确认和消耗订单
     */
    private void acknowledgedAndTake(String orderId, Purchase purchase, final SkuDetails skuDetails, final GooglePayListener payListener) {
        log("acknowledge...");
        final boolean hasListener = payListener != null;
        //确认购买
        billingManager.acknowledgePurchase(orderId, purchase, new GoogleBillingResultListener<Boolean>() {
            @Override
            public void success(Boolean isAcknowledged) {
                log("acknowledge success");
                // Rather than consuming this purchase directly, a full query runs, so consumption
                // still waits for the server check.
                queryAndConsume(new GoogleQueryListener() {
                    @Override
                    public void onSuccess(List<Purchase> acknowledged, List<Purchase> unAcknowledged) {
                        if (hasListener) {
                            // The caller receives the first entry of the acknowledged list from
                            // that query.
                            payListener.onSuccess(acknowledged.get(0));
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        if (hasListener) {
                            payListener.onError(msg);
                        }
                    }

                    @Override
                    public void onNoPurchase() {
                        if (hasListener) {
                            // Finding no owned purchase after acknowledging is reported as an
                            // error.
                            payListener.onError("onNoPurchase");
                        }
                    }
                });
            }

            @Override
            public void error(int responseCode, String debugMessage) {
                log("acknowledge error: " + responseCode + debugMessage);
                if (hasListener) {
                    // Code and message are joined without a separator.
                    payListener.onError(responseCode + debugMessage);
                }
            }
        });
    }

    /**
     * description 查询和消耗
     */
    public void queryAndConsume(final GoogleQueryListener queryListener) {
        // Each listener call below is guarded by this flag, so null is accepted.
        final boolean hasQueryListener = queryListener != null;

        log("查询未消耗商品.");
        billingManager.startServiceConnection(new GoogleBillingResultListener<Boolean>() {
            @Override
            public void success(Boolean isConnected) {
                billingManager.queryPurchases(new GoogleQueryListener() {
                    @Override
                    public void onSuccess(List<Purchase> acknowledged, List<Purchase> unAcknowledged) {
                        // With no bound purchases there is nothing to check, so both lists are
                        // reported without contacting the server.
                        if (acknowledged.size() == 0) {
                            if (hasQueryListener) {
                                queryListener.onSuccess(acknowledged, unAcknowledged);
                            }
                            return;
                        }

                        log("获取商品详情...");
                        // Details are fetched only for the bound purchases, one SKU per purchase.
                        billingManager.querySkuDetails(acknowledged, new GoogleBillingResultListener<List<SkuDetails>>() {
                            @Override
                            public void success(List<SkuDetails> skuDetails) {
                                log("获取成功.");

                                log("商品校验..");
                                // The server request body combines the bound purchases with their
                                // product details.
                                final String payData = JsonUtils.getPayData(acknowledged, skuDetails);

                                WanRequestHelper.getPayCallback(activity, PAY_TYPE, payData, new HttpCallback() {
                                    @Override
                                    public void onHttpSuccess(String result) {
                                        log("checking Success...");
                                        List<String> tokenList = JsonUtils.getStringJSONArray(result);
                                        log("The number of checked list is :" + tokenList.size());
                                        // The server reply is read as a list of tokens; only
                                        // purchases whose token appears in it will be consumed.
                                        List<Purchase> purchases = getCheckedPurchases(tokenList, acknowledged);
                                        log("The number of  corrected is: " + purchases.size());

                                        log("校验成功：" + purchases.size());
                                        // If the server confirmed none, the lists are reported and
                                        // nothing is consumed.
                                        if (purchases.size() == 0) {
                                            if (hasQueryListener) {
                                                queryListener.onSuccess(acknowledged, unAcknowledged);
                                            }
                                            return;
                                        }
                                        log("start taking...");
                                        // Consumption is asynchronous, so onSuccess below fires
                                        // without waiting for any consume result.
                                        consume(purchases, result);

                                        if (hasQueryListener) {
                                            queryListener.onSuccess(acknowledged, unAcknowledged);
                                        }
                                    }

                                    @Override
                                    public void onHttpError(String msg) {
                                        if (hasQueryListener) {
                                            queryListener.onError("服务器校验失败：" + msg);
                                        }
                                        log("服务器校验失败：" + msg);

                                        // On a failed check, the request body and the error text
                                        // are uploaded together as a log.
                                        String uploadData = "request:\n"
                                                + payData
                                                + "\n"
                                                + "result:\n"
                                                + msg;

                                        WanRequestHelper.uploadLog(activity, uploadData, null);
                                    }
                                });
                            }

                            @Override
                            public void error(int responseCode, String debugMessage) {
                                if (hasQueryListener) {
                                    queryListener.onError(debugMessage);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        if (hasQueryListener) {
                            queryListener.onError(msg);
                        }
                    }

                    @Override
                    public void onNoPurchase() {
                        if (hasQueryListener) {
                            queryListener.onNoPurchase();
                        }
                    }
                });
            }

            @Override
            public void error(int responseCode, String debugMessage) {
                if (hasQueryListener) {
                    queryListener.onError(debugMessage);
                }
            }
        });
    }

    /********************
     MARK: 消耗订单，成功后统计支付金额
     ********************/
    private void consume(List<Purchase> purchases, final String data) {
        // Each purchase is consumed separately; a failed consume is only logged and does not stop
        // the others.
        for (int i = 0; i < purchases.size(); i++) {
            final Purchase purchase = purchases.get(i);
            log("taking:" + purchase.getDeveloperPayload());
            billingManager.consumePurchase(purchase, new GoogleBillingResultListener<String>() {
                @Override
                public void success(String purchaseToken) {
                    log("taking finish");
                    // The server reply is parsed again for each consumed purchase to find its
                    // amount and currency.
                    List<Map<String, String>> payCountInfo = JsonUtils.getPayCountInfo(data);
                    countPaySuccess(purchase, payCountInfo);
                }

                @Override
                public void error(int responseCode, String debugMessage) {
                    log("taking error:" + debugMessage);
                }
            });
        }
    }

    /********************
     MARK: 计算google金额
     ********************/
    private void countPaySuccess(Purchase purchase, List<Map<String, String>> payCountInfo) {
        LogUtil.i("counting...");
        String purchaseToken = purchase.getPurchaseToken();
        for (int i = 0; i < payCountInfo.size(); i++) {
            // Rows are matched by purchase token. The developer payload, which is the game order
            // ID, is used as the transaction ID.
            if (payCountInfo.get(i).get("purchaseToken").equals(purchaseToken)) {
                String currencyCode = payCountInfo.get(i).get("currency");
                String transactionId = purchase.getDeveloperPayload();
                String amount = payCountInfo.get(i).get("amount");

                // Counted only after a successful consume, using the server's amount and currency.
                EventCountUtil.paySuccess(amount, currencyCode, transactionId, PAY_TYPE);
                LogUtil.i("counted :" + transactionId + "  currencyCode:" + currencyCode + "  amount：" + amount);
            }
        }
    }

    /********************
     MARK: 将需要发送给服务端校验的google订单，和服务器返回的google订单验证过滤。
     ********************/
    private List<Purchase> getCheckedPurchases(List<String> checkedTokens, List<Purchase> preCheckedPurchases) {
        List<Purchase> checkedPurchases = new ArrayList<>();
        // An empty server list yields an empty result, so nothing is consumed.
        if (checkedTokens.size() == 0) {
            log("server callback token list size is 0");
            return checkedPurchases;
        }

        // The result follows the server's token order. For tokens [t2, t1] and purchases [p1 with
        // t1, p2 with t2], the result is [p2, p1].
        for (String checkedToken : checkedTokens) {
            for (Purchase purchase : preCheckedPurchases) {
                if (checkedToken.equals(purchase.getPurchaseToken())) {
                    checkedPurchases.add(purchase);
                }
            }
        }

        return checkedPurchases;
    }


    public void disconnect() {
        // Ends the billing connection through the manager.
        if (billingManager != null) {
            billingManager.disconnect();
        }
    }

}
