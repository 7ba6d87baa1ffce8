/*
 * Wraps the ONE store in-app purchase client in static methods that share one PurchaseClient.
 * connect creates and binds that client, and search, buy, consumeAsync and isBillingSupport all
 * call through it, so connect has to run first. buy opens the store's purchase screen under a
 * fixed request code, and the host activity must forward onActivityResult here so the client can
 * parse the result and fire the purchase listener. The SDK's separate failure callbacks are merged
 * into one string error on the helper's own listener types. Every call uses API version 5 and the
 * in-app product type.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class OneStorePayHelper {

    /**
     * Set only by connect; every other method here uses whichever client that call created last.
     */
    private static PurchaseClient purchaseClient;
    /**
     * ONE store IAP API version, passed to every client call.
     */
    private final static int IAP_API_VERSION = 5;
    /**
     * Request code that tags the purchase screen; onActivityResult ignores any other code.
     */
    private final static int PURCHASE_REQUEST_CODE = 1000;
    private static String TAG = "OneStorePayHelper";


    /**
     * 使用 publicKey 连接 ONE store 服务，已有连接时先断开
     */

    public static PurchaseClient connect(Activity context, String publicKey, PurchaseClient.ServiceConnectionListener connectionListener) {
        // Each missing argument logs and returns null without touching the existing client.
        if (context == null) {
            LogUtil.e(TAG + " connect fail : context is null!");
            return null;
        }
        if (TextUtils.isEmpty(publicKey)) {
            LogUtil.e(TAG + " connect fail : publicKey is empty!");
            return null;
        }
        if (connectionListener == null) {
            LogUtil.e(TAG + " connect fail : connectionListener is null!");
            return null;
        }
        // An earlier client is terminated before it is replaced, so only the newest one stays
        // bound to the store service.
        if (purchaseClient != null) {
            disConnect();
        }
        purchaseClient = new PurchaseClient(context, publicKey);
        // Binding is asynchronous: the client is returned at once, and connectionListener reports
        // when it can be used.
        purchaseClient.connect(connectionListener);
        return purchaseClient;
    }

    public static void disConnect() {
        if (purchaseClient != null) {
            LogUtil.i("PurchaseClient terminated");
            purchaseClient.terminate();
        }
    }

    /**
     * Asks the store asynchronously for the in-app purchases it reports for the user, with the
     * results delivered to the listener.
     */
    public static void search(final Activity context, final PurchaseClient.QueryPurchaseListener queryPurchaseListener) {
        String itemType = IapEnum.ProductType.IN_APP.getType();
        purchaseClient.queryPurchasesAsync(IAP_API_VERSION, itemType, queryPurchaseListener);
    }

    /**
     * Once the listener is known to be non-null, argument checks report through its onError in the
     * order context, orderID, productId, productName. A null listener is only logged.
     */
    public static void buy(final Activity context, String orderID, String productId, String productName, OneStorePayListener oneStorePayListener) {
        if (oneStorePayListener == null) {
            LogUtil.e("OneStorePayListener is null.");
            return;
        }
        if (context == null) {
            oneStorePayListener.onError("context is null.");
            return;
        }
        if (TextUtils.isEmpty(orderID)) {
            oneStorePayListener.onError("orderID is empty.");
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            oneStorePayListener.onError("productId is empty.");
            return;
        }
        if (TextUtils.isEmpty(productName)) {
            oneStorePayListener.onError("productName is empty.");
            return;
        }
        // Adapts the SDK purchase-flow callbacks to the helper listener: a single purchase is
        // wrapped in a one-element list, and each error kind becomes a message string.
        PurchaseClient.PurchaseFlowListener listener = new PurchaseClient.PurchaseFlowListener() {
            @Override
            public void onSuccess(PurchaseData purchaseData) {
                List<PurchaseData> list = new ArrayList<>();
                list.add(purchaseData);
                oneStorePayListener.onSuccess(list);
            }

            @Override
            public void onError(IapResult iapResult) {
                oneStorePayListener.onError(iapResult.toString());
            }

            @Override
            public void onErrorRemoteException() {
                oneStorePayListener.onError("无法连接ONE store服务");
            }

            @Override
            public void onErrorSecurityException() {
                oneStorePayListener.onError("应用状态异常下请求支付");
            }

            @Override
            public void onErrorNeedUpdateException() {
                oneStorePayListener.onError("需要更新ONE store客户端");
            }
        };
        String itemType = IapEnum.ProductType.IN_APP.getType();
        // orderID is passed in the developer payload position, so it comes back on the resulting
        // PurchaseData. The empty string and false are the same for every purchase.
        purchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, context, PURCHASE_REQUEST_CODE, productId, productName, itemType, orderID, "", false, listener);
    }

    /**
     * Must be called from the host activity's onActivityResult. Only request code 1000 with
     * RESULT_OK reaches handlePurchaseData, which completes the pending purchase flow. Any other
     * result code is logged as a cancel.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PURCHASE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (!purchaseClient.handlePurchaseData(data)) {
                    LogUtil.e("onActivityResult handlePurchaseData false ");
                }
            } else {
                LogUtil.e("onActivityResult user canceled");
            }
        }
    }

    /**
     * 消费集合
     *
     * @param purchases
     * @param oneStoreConsumeListener
     */
    public static void consumeAsync(List<PurchaseData> purchases, final OneStoreConsumeListener<List<PurchaseData>> oneStoreConsumeListener) {
        // Null or empty input reports an error at once, because no per-item callback would ever
        // arrive.
        if (purchases == null || purchases.size() == 0) {
            LogUtil.e("purchase is null");
            if (oneStoreConsumeListener != null) {
                oneStoreConsumeListener.onError("purchase is null");
            }
            return;
        }
        // Collects per-item successes. The combined success fires when the count equals the input
        // size; with three purchases, that is after the third onSuccess. If an item fails, its
        // error is forwarded and the count can never reach the size, so the combined success never
        // fires. Several failures each call onError.
        final List<PurchaseData> consumedPurchases = new ArrayList<>();
        OneStoreConsumeListener<PurchaseData> listener = new OneStoreConsumeListener<PurchaseData>() {
            @Override
            public void onSuccess(PurchaseData purchaseData) {
                consumedPurchases.add(purchaseData);
                if (consumedPurchases.size() == purchases.size()) {
                    if (oneStoreConsumeListener != null) {
                        oneStoreConsumeListener.onSuccess(consumedPurchases);
                    } else LogUtil.e("OneStoreConsumeListener is null");
                }
            }

            @Override
            public void onError(String msg) {
                if (oneStoreConsumeListener != null) {
                    oneStoreConsumeListener.onError(msg);
                }
            }
        };
        // Each purchase is consumed independently, so consumedPurchases fills in callback order,
        // not list order.
        for (PurchaseData purchaseData : purchases) {
            consumeAsync(purchaseData, listener);
        }
    }

    /**
     * Consumes one purchase so it can be bought again. Each SDK outcome is mapped onto the generic
     * listener, and failure messages are prefixed with the method name. With a null listener,
     * every result is dropped.
     */
    public static void consumeAsync(PurchaseData purchase, final OneStoreConsumeListener<PurchaseData> oneStoreConsumeListener) {
        PurchaseClient.ConsumeListener consumeListener = new PurchaseClient.ConsumeListener() {
            @Override
            public void onSuccess(PurchaseData purchaseData) {
                if (oneStoreConsumeListener != null) {
                    oneStoreConsumeListener.onSuccess(purchaseData);
                }
            }

            @Override
            public void onErrorRemoteException() {
                if (oneStoreConsumeListener != null) {
                    oneStoreConsumeListener.onError("consumeAsync onError, 无法连接ONE store服务");
                }
            }

            @Override
            public void onErrorSecurityException() {
                if (oneStoreConsumeListener != null) {
                    oneStoreConsumeListener.onError("consumeAsync onError, 应用状态异常下请求支付");
                }
            }

            @Override
            public void onErrorNeedUpdateException() {
                if (oneStoreConsumeListener != null) {
                    oneStoreConsumeListener.onError("consumeAsync onError, 需要更新ONE store客户端 ");
                }
            }

            @Override
            public void onError(IapResult iapResult) {
                if (oneStoreConsumeListener != null) {
                    oneStoreConsumeListener.onError("consumeAsync onError, " + iapResult.toString());
                }
            }
        };
        purchaseClient.consumeAsync(IAP_API_VERSION, purchase, consumeListener);
    }

    /**
     * Asks whether billing is available. Every outcome is only logged, so the caller gets no
     * result.
     */
    public static void isBillingSupport() {
        final PurchaseClient.BillingSupportedListener billingSupportedListener = (new PurchaseClient.BillingSupportedListener() {
            @Override
            public void onSuccess() {
                LogUtil.i("isBillingSupportedAsync onSuccess");
            }

            @Override
            public void onError(IapResult iapResult) {
                LogUtil.i("isBillingSupportedAsync onError, " + iapResult.toString());
            }

            @Override
            public void onErrorRemoteException() {
                LogUtil.i("isBillingSupportedAsync onError, 无法连接ONE store服务");
            }

            @Override
            public void onErrorSecurityException() {
                LogUtil.i("isBillingSupportedAsync onError, 应用状态异常下请求支付");
            }

            @Override
            public void onErrorNeedUpdateException() {
                LogUtil.i("isBillingSupportedAsync onError, 需要更新ONE store客户端");
            }
        });
        purchaseClient.isBillingSupportedAsync(IAP_API_VERSION, billingSupportedListener);
    }

}
