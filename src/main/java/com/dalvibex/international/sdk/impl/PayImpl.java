/*
 * Drives an in-app purchase through Google billing or ONE store, or opens an offline web page for
 * the default store type, using one shared instance. A run goes startPay → getPayKey (ONE store,
 * only when no key is cached) → checkPayInfo, which settles leftover purchases → getOrder, which
 * gets a server order and routes to web, ONE store or Google. Each run ends in paySuccess or
 * payError, which close the dialog and notify the callback. The shared actionType decides
 * reporting: the timer reuses the chain in login mode, which stops after the leftover check and
 * stays silent.
 */
package com.dalvibex.international.sdk.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.onestore.iap.api.PurchaseData;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.callback.PayCallback;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.othersdk.SdkManager;
import com.dalvibex.international.sdk.othersdk.googlepay.GooglePayListener;
import com.dalvibex.international.sdk.othersdk.googlepay.GooglePayUtils;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleQueryListener;
import com.dalvibex.international.sdk.othersdk.onestore.OneStoreCheckListener;
import com.dalvibex.international.sdk.othersdk.onestore.OneStorePayListener;
import com.dalvibex.international.sdk.othersdk.onestore.OneStoreTakenListener;
import com.dalvibex.international.sdk.othersdk.onestore.PayOneStoreImpl;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PayImpl {
    /**
     * Holds an Activity in a static field; clearCache drops it so that the next getInstance can
     * bind a new Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static PayImpl instance;
    private Activity context;
    private PayInfo payInfo;
    private PayCallback payCallback;
    private ProgressDialog dialog;

    private final String ACTION_PAY_FINISH = "pay_finish";
    private static final String ACTION_LOGIN_PAY = "login";
    private static final String ACTION_PAY = "pay";
    private static final String ACTION_GET_ORDER = "order";


    /**
     * Current phase of the flow: login is a silent background check, order is a user purchase in
     * progress, pay is Google billing running, and pay_finish is idle. The timer only starts a
     * check in login or pay_finish.
     */
    private String actionType = ACTION_LOGIN_PAY;
    private static final int STORE_TYPE_GOOGLE = 3;
    private static final int STORE_TYPE_ONESTORE = 5;
    private static final int STORE_TYPE_DEFAULT = 1;


    /**
     * Static and defaulting to Google, so a store type set once applies to every later instance as
     * well.
     */
    private static int STORE_TYPE = STORE_TYPE_GOOGLE;
    private static String PAY_TYPE = GooglePayUtils.PAY_TYPE;
    private String payKey;


    private GooglePayUtils googlePayUtils;
    /**
     * Unacknowledged Google purchases from the last query; googlePay passes a matching one to
     * GooglePayUtils.googlePay. It is reset to null when the query fails or finds nothing.
     */
    private List<Purchase> unAcknowledged;
    private PayOneStoreImpl oneStorePayImpl;

    private ScheduledExecutorService fqTimer;
    private ScheduledFuture future;

    private PayImpl(Activity context) {
        this.context = context;
    }


    public static String getPayType() {
        return PAY_TYPE;
    }


    /**
     * After the first call the context argument is ignored until clearCache resets the instance.
     */
    public static PayImpl getInstance(Activity context) {
        if (instance == null) {
            instance = new PayImpl(context);
        }
        return instance;
    }

    public void setStoreType(int storeType) {
        STORE_TYPE = storeType;
    }

    /**
     * 点击支付
     */
    public synchronized void pay(PayInfo info, PayCallback callback) {
        // Order mode makes startPay show the progress dialog and keeps getOrder from stopping
        // early; the lock is shared with the timer task.
        payCallback = callback;
        payInfo = info;
        actionType = ACTION_GET_ORDER;
        LogUtil.i(info.toString());
        startPay();
    }

    /**
     * 校验未完成的购买
     */
    private void loginCheckAndPay() {
        // Background variant of pay: login mode skips the dialog, stops in getOrder once leftover
        // purchases are handled, and makes payError only log.
        actionType = ACTION_LOGIN_PAY;
        startPay();
    }

    private void startPay() {
        LogUtil.i("start paying...");
        // The default store type goes to the offline web page and never reaches the dialog or the
        // callback.
        if (STORE_TYPE == STORE_TYPE_DEFAULT) {
            LogUtil.i("off line pay");
            payOffline();
            return;
        }
        if (!actionType.equals(ACTION_LOGIN_PAY)) {
            dialogShow();

        }
        //ONE store类型
        if (STORE_TYPE == STORE_TYPE_ONESTORE) {
            // ONE store needs a key, and a cached one from SpUtil saves a server round trip. For
            // example, on a first run the cache is empty, so the path is getPayKey → checkPayInfo;
            // later runs go straight to checkPayInfo.
            PAY_TYPE = PayOneStoreImpl.PAY_TYPE;
            LogUtil.i("current type: " + PAY_TYPE);
            payKey = SpUtil.getPayKey();
            if (TextUtils.isEmpty(payKey)) {
                LogUtil.e("pay key is null.");
                getPayKey();
            } else {
                LogUtil.e("pay key is not null.");
                checkPayInfo();
            }
            return;
        }
        //GOOGLE类型
        if (googlePayUtils == null) {
            // Created lazily and kept; clearCache disconnects it.
            googlePayUtils = new GooglePayUtils(context);
        }
        PAY_TYPE = GooglePayUtils.PAY_TYPE;
        LogUtil.i("current type: " + PAY_TYPE);
        checkPayInfo();
    }

    /**
     * 获取支付key
     */
    private void getPayKey() {
        LogUtil.i("getting pay key...");
        WanRequestHelper.getPayKey(context, PAY_TYPE, new HttpCallback() {
            @Override
            public void onHttpSuccess(String msg) {
                //one store和google获取不同key
                String key = JsonUtils.getStringValue(msg, PAY_TYPE.equals(PayOneStoreImpl.PAY_TYPE) ? "one_store_key" : "google_pay_key");
                if (TextUtils.isEmpty(key)) {
                    payError("sever return pay key is null!!");
                    return;
                }
                SpUtil.setPayKey(key);
                payKey = key;

                LogUtil.i("get pay key success");
                checkPayInfo();
            }

            @Override
            public void onHttpError(String msg) {
                payError("get pay key error:" + msg);

            }
        });
    }

    /**
     * 根据pay key查询google或onestore
     */
    private void checkPayInfo() {
        // Every outcome of the leftover-purchase check, success or error, continues to getOrder,
        // so a failed check does not block a new purchase.
        if (PAY_TYPE.equals(PayOneStoreImpl.PAY_TYPE)) {
            // Without ONE store support the run ends here through payError.
            if (!SdkManager.isOneStoreUseable()) {
                payError("current version is not support oneStore pay!!");
                return;
            }
            if (oneStorePayImpl == null)
                oneStorePayImpl = new PayOneStoreImpl(context, payKey);
            oneStorePayImpl.checkingAndTake(new OneStoreCheckListener() {
                @Override
                public void onSuccess(List<PurchaseData> data) {
                    oneStorePayImpl.purchaseServerCheck(data, new OneStoreTakenListener() {
                        @Override
                        public void onSuccess() {
                            getOrder();
                        }

                        @Override
                        public void onError(String msg) {
                            getOrder();
                        }

                    });
                }

                @Override
                public void onError(String msg) {
                    getOrder();
                }
            });
        } else {
            googlePayUtils.queryAndConsume(new GoogleQueryListener() {
                @Override
                public void onSuccess(List<Purchase> allPurchase, List<Purchase> unAcknowledged) {

                    // Qualified with PayImpl.this because the parameter shadows the field.
                    PayImpl.this.unAcknowledged = unAcknowledged;
                    getOrder();
                }

                @Override
                public void onError(String msg) {
                    unAcknowledged = null;
                    getOrder();
                }

                @Override
                public void onNoPurchase() {
                    unAcknowledged = null;
                    getOrder();
                }
            });
        }

    }


    /**
     * 获取订单号
     */
    private void getOrder() {
        // Login-mode runs end here, because only the leftover check was wanted.
        if (actionType.equals(ACTION_LOGIN_PAY)) {
            return;
        }
        LogUtil.i("getting order...");
        WanRequestHelper.getOrder(context, payInfo, new HttpCallback() {
            @Override
            public void onHttpSuccess(String msg) {
                String cut = JsonUtils.getStringValue(msg, "cut");
                String orderId = JsonUtils.getStringValue(msg, "order_id");
                String payUrl = JsonUtils.getStringValue(msg, "pay_url");
                String productId = JsonUtils.getStringValue(msg, "product_id");
                LogUtil.i("getting order success.");
                LogUtil.i("orderId :" + orderId);
                LogUtil.i("productId :" + productId);
                // A server cut of "1" with a non-empty pay_url sends the user to web payment;
                // otherwise the store matching PAY_TYPE is used.
                dialogDismiss();
                //单独走web支付的flag
                if ("1".equals(cut) && !TextUtils.isEmpty(payUrl)) {
                    LogUtil.i("use url..");
                    openWeb(payUrl);
                } else if (PAY_TYPE.equals(PayOneStoreImpl.PAY_TYPE)) {
                    oneStorePay(orderId, productId);
                } else {
                    googlePay(orderId, productId);
                }
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.i("getting order onHttpError :" + msg);
                payError(msg);
            }
        });
    }


    /**
     * google支付
     */
    public void googlePay(String orderId, String productId) {
        // Switching to pay makes the timer task skip its check while billing runs.
        actionType = ACTION_PAY;
        Purchase unacknowledgedPurchase = null;
        if (unAcknowledged != null && unAcknowledged.size() > 0) {
            for (Purchase p : unAcknowledged) {
                // There is no break, so if several unacknowledged purchases share the product id,
                // the last one in the list is used.
                if (p.getSku().equals(productId)) unacknowledgedPurchase = p;
            }
        }
        googlePayUtils.googlePay(productId, orderId, unacknowledgedPurchase, new GooglePayListener() {
            @Override
            public void onSuccess(Purchase p) {
                paySuccess();
            }

            @Override
            public void onError(String msg) {
                payError(msg);
            }

        });

    }


    /**
     * oneStore支付
     */

    private void oneStorePay(String orderId, String productId) {
        // Store success is reported to the callback only after purchaseServerCheck confirms it
        // with the server.
        oneStorePayImpl.buy(context, orderId, productId, payInfo.getProductName(), new OneStorePayListener() {
            @Override
            public void onSuccess(List<PurchaseData> data) {
                oneStorePayImpl.purchaseServerCheck(data, new OneStoreTakenListener() {
                    @Override
                    public void onSuccess() {
                        paySuccess();
                    }

                    @Override
                    public void onError(String msg) {
                        payError(msg);
                    }

                });
            }

            @Override
            public void onError(String msg) {
                payError(msg);

            }
        });

    }


    /**
     * 打开web支付
     */
    private void openWeb(String url) {
        dialogDismiss();
        // The token is joined with &, so url is expected to already carry a query string.
        WebActivity.openWebPayView(context, url + "&token=" + SpUtil.getSdkToken(), payInfo);
    }


    /**
     * Does nothing if the Activity is destroyed; the dialog is created once, cannot be cancelled
     * by the user, and is reused.
     */
    private void dialogShow() {
        if (context.isDestroyed())
            return;
        if (dialog == null) {
            dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void dialogDismiss() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * Resetting to pay_finish lets the timer run its next check.
     */
    public void paySuccess() {
        actionType = ACTION_PAY_FINISH;
        dialogDismiss();
        if (payCallback != null) payCallback.onSuccess();
    }

    public void payError(String error) {
        LogUtil.e(error);
        // Errors during background checks are only logged, and the user callback is not called.
        if (actionType.equals(ACTION_LOGIN_PAY)) {
            return;
        }
        actionType = ACTION_PAY_FINISH;
        dialogDismiss();
        if (payCallback != null) payCallback.onError(error);
    }


    /**
     * An empty stored offline URL ends the call silently, without opening anything or calling
     * back.
     */
    public void payOffline() {
        String offlineUrl = SpUtil.getPayOfflineUrl();
        if (TextUtils.isEmpty(offlineUrl)) {
            LogUtil.i("pay offline url is null...");
            return;
        }
        String url = Api.BASE_URL + offlineUrl + "&token=" + SpUtil.getSdkToken();
        WebActivity.openWebFloatView(context, url);
    }


    public void clearCache() {
        if (googlePayUtils != null) googlePayUtils.disconnect();
        // Nulling the instance lets the next getInstance build one for a new Activity, while
        // STORE_TYPE and PAY_TYPE, being static, keep their values.
        instance = null;
    }

    public void cancelTimerTask() {
        if (future != null) {
            LogUtil.i("stop timeTask!");
            // cancel(true) may interrupt a check that is already running.
            future.cancel(true);
        }
    }

    public void startTimerTask() {
        // Only the Google and ONE store types get the periodic check; the default type schedules
        // nothing.
        if (STORE_TYPE == STORE_TYPE_ONESTORE || STORE_TYPE == STORE_TYPE_GOOGLE) {
            LogUtil.i("open timeTask!");
            if (fqTimer == null) {
                // A single thread, so scheduled checks never overlap each other.
                fqTimer = new ScheduledThreadPoolExecutor(1);
            }
            // The first check runs at once, then 180 seconds after each run returns. For example,
            // a run at 0 s that returns after 2 s puts the next one at 182 s.
            future = fqTimer.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("timeTask begin!");
                    // This runs on the executor thread, not the UI thread, so actionType is read and
                    // set under the same lock as pay, and a user purchase can't be overwritten.
                    synchronized (PayImpl.this) {
                        if (actionType.equals(ACTION_LOGIN_PAY) || actionType.equals(ACTION_PAY_FINISH)) {
                            loginCheckAndPay();
                        } else LogUtil.i("busy type, return!");
                    }
                }
            }, 0, 180L, TimeUnit.SECONDS);
        }
    }


    /**
     * Cancels the scheduled check and shuts the executor down; nulling fqTimer lets startTimerTask
     * create a new one.
     */
    public void destroyTimerTask() {
        cancelTimerTask();
        if (fqTimer != null) {
            fqTimer.shutdownNow();
            fqTimer = null;
        }
    }


}
