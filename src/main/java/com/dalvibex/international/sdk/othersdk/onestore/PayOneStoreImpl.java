/*
 * Runs the ONE store purchase cycle for one activity. It connects on demand, finds purchases the
 * store still reports, sends them to the game server for verification, consumes the ones the
 * server accepts, and records revenue events for them. checkingAndTake stores the check listener
 * and either queries at once or connects first. isConnect tracks whether the shared helper client
 * is live: disconnection and the remote, security and update errors clear it, so the next check
 * reconnects. purchaseServerCheck chains the server call, consumption and counting, while buy
 * hands off to OneStorePayHelper.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

import android.app.Activity;

import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOneStoreImpl {

    /**
     * Pay type name sent with the server verification request.
     */
    public static String PAY_TYPE = "onestore";

    private Activity context;

    /**
     * Public key handed to OneStorePayHelper.connect.
     */
    private String payKey;
    /**
     * False after construction; true from onConnected until a disconnect or a connection-level
     * error.
     */
    private boolean isConnect;
    /**
     * Receives the outcome of checks and is replaced on each checkingAndTake call, so a check
     * still pending reports to the newest listener.
     */
    private OneStoreCheckListener oneStoreCheckListener;

    public PayOneStoreImpl(Activity context, String payKey) {
        this.isConnect = false;
        this.context = context;
        this.payKey = payKey;
    }

    public void checkingAndTake(OneStoreCheckListener oneStoreCheckListener) {
        this.oneStoreCheckListener = oneStoreCheckListener;
        if (isConnect) {
            LogUtil.i("one store has connected.");
            startChecking();
        } else {
            LogUtil.i("one store is connecting...");
            // The connection result drives the check: onConnected runs the query, while a
            // disconnect or a needed store update is reported as a check error.
            OneStorePayHelper.connect(context, payKey, new PurchaseClient.ServiceConnectionListener() {
                @Override
                public void onConnected() {
                    isConnect = true;
                    LogUtil.i("one store is connected.");
                    startChecking();
                }

                @Override
                public void onDisconnected() {
                    isConnect = false;
                    checkError("one store is disconnected.");
                }

                @Override
                public void onErrorNeedUpdateException() {
                    isConnect = false;
                    checkError("one store is errorNeedUpdateException.");
                }
            });
        }
    }


    private void startChecking() {
        LogUtil.i("one store UnTake purchase checking ...");
        OneStorePayHelper.search(context, new PurchaseClient.QueryPurchaseListener() {
            @Override
            public void onSuccess(List<PurchaseData> purchases, String productType) {
                LogUtil.i("checking onSuccess... ");
                // An empty result goes out through onError with "no purchases", so callers see
                // "nothing pending" as an error.
                if (purchases == null || purchases.size() == 0) {
                    LogUtil.i("no purchases");
                    checkError("no purchases");
                    return;
                }

                checkSuccess(purchases);
            }

            @Override
            public void onErrorRemoteException() {
                isConnect = false;
                checkError("checking onError, 无法连接ONE store服务");
            }

            @Override
            public void onErrorSecurityException() {
                isConnect = false;
                checkError("checking onError, 应用状态异常下请求支付");
            }

            @Override
            public void onErrorNeedUpdateException() {
                isConnect = false;
                checkError("checking onError, 需要更新ONE store客户端 ");
            }

            // Unlike the exception callbacks above, a plain IapResult error leaves isConnect
            // unchanged, so the next check queries without reconnecting.
            @Override
            public void onError(IapResult iapResult) {
                checkError("checking onError, " + iapResult.toString());
            }
        });
    }

    private void checkSuccess(List<PurchaseData> purchases) {
        if (oneStoreCheckListener != null) {
            oneStoreCheckListener.onSuccess(purchases);
        }
    }


    /**
     * Every failure path logs and notifies the same listener; with a null listener only the log
     * remains.
     */
    private void checkError(String msg) {
        LogUtil.e(msg);
        if (oneStoreCheckListener != null) {
            oneStoreCheckListener.onError(msg);
        }
    }

    /**
     * orderID becomes the payload.
     */
    public void buy(Activity context, String orderID, final String productId, String productName, final OneStorePayListener storePayListener) {
        // The context passed here, not the constructor's, is the one used to open the purchase
        // screen.
        if (storePayListener == null) {
            LogUtil.e("OneStorePayListener is null");
            return;
        }

        OneStorePayHelper.buy(context, orderID, productId, productName, new OneStorePayListener() {
            @Override
            public void onSuccess(List<PurchaseData> purchaseDataList) {
                storePayListener.onSuccess(purchaseDataList);
            }

            @Override
            public void onError(String msg) {
                storePayListener.onError(msg);
            }

        });
    }

    /**
     * Steps run strictly in order: server verification, then consumption of only the purchases the
     * server accepts, then takenListener.onSuccess, then revenue counting. A purchase the server
     * does not accept is neither consumed nor counted here.
     */
    public void purchaseServerCheck(final List<PurchaseData> purchases, final OneStoreTakenListener takenListener) {
        if (takenListener == null) {
            LogUtil.e("OneStoreTakenListener is null.");
            return;
        }
        if (purchases == null || purchases.size() == 0) {
            takenListener.onError("purchases data is empty.");
            return;
        }
        //成功的订单交给Sever 去验证和记录
        LogUtil.i("purchases Sever Check...");

        // Held in a final variable so the consume-error log below can include the exact request
        // payload.
        final String payInfo = getPayData(purchases);
        WanRequestHelper.getPayCallback(context, PAY_TYPE, payInfo, new HttpCallback() {
            @Override
            public void onHttpSuccess(final String msg) {
                //验证成功的purchases
                LogUtil.i("purchases Sever Check Success.");
                // The server reply is a JSON array of accepted purchase IDs; an empty array stops
                // here with nothing consumed.
                final List<String> acceptedIds = JsonUtils.getStringJSONArray(msg);
                LogUtil.i("purchases check success size :" + acceptedIds.size());
                if (acceptedIds.size() == 0) {
                    takenListener.onError("sever checking data is empty.");
                    return;
                }
                final List<PurchaseData> acceptedPurchases = new ArrayList<>();
                //服务器记录成功的purchases
                for (String acceptedId : acceptedIds) {
                    for (PurchaseData purchaseData : purchases) {
                        if (acceptedId.equals(purchaseData.getPurchaseId())) {
                            acceptedPurchases.add(purchaseData);
                        }
                    }
                }
                LogUtil.i("purchases consume...");
                OneStorePayHelper.consumeAsync(acceptedPurchases, new OneStoreConsumeListener<List<PurchaseData>>() {
                    @Override
                    public void onSuccess(List<PurchaseData> consumedPurchases) {
                        LogUtil.i("purchases onSuccess...");
                        if (consumedPurchases == null || consumedPurchases.size() == 0) {
                            takenListener.onError("purchases onSuccess list is empty.");
                            return;
                        }
                        takenListener.onSuccess();
                        //服务器数据解析,然后进行购买统计
                        LogUtil.i("counting...");
                        // The same server reply is parsed again for per-purchase amount and
                        // currency. Each consumed purchase is matched on purchase_id and counted
                        // with its developer payload, which buy set to the order ID.
                        List<Map<String, String>> payCountInfo = JsonUtils.getPayCountInfo(msg);
                        for (PurchaseData purchaseData : consumedPurchases) {
                            for (Map<String, String> map : payCountInfo) {
                                String purchaseId = map.get("purchase_id");
                                if (purchaseData.getPurchaseId().equals(purchaseId)) {
                                    String currencyCode = map.get("currency");
                                    String developerPayload = purchaseData.getDeveloperPayload();
                                    // orderId 用于记录
                                    String amount = map.get("amount");
                                    EventCountUtil.paySuccess(amount, currencyCode, developerPayload, "oneStore");
                                    LogUtil.i("counted :" + developerPayload + "  currencyCode:" + currencyCode + "  amount：" + amount);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        LogUtil.i("purchases onError:" + msg);
                        takenListener.onError(msg);
                        //上传log到服务器
                        String log = "request:\n" + payInfo + "\nresult:\n" + msg;
                        WanRequestHelper.uploadLog(context, log, null);
                    }
                });

            }

            @Override
            public void onHttpError(String error) {
                // On an HTTP failure nothing has been consumed, and the error is passed straight
                // through.
                takenListener.onError(error);
            }
        });
    }

    /**
     * Builds the server payload as a JSON array of objects, each holding one purchase's raw
     * purchase data and signature; returns null for empty input. A JSONException is printed, and
     * the array built so far is still returned.
     */
    private static String getPayData(List<PurchaseData> purchases) {
        if (purchases == null || purchases.size() == 0) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (PurchaseData data : purchases) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("purchaseData", data.getPurchaseData());
                jsonObject.put("purchaseSignature", data.getSignature());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }


}
