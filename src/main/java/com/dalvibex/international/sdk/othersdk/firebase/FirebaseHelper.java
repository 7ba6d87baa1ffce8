/*
 * Reports sign-up, purchase and custom analytics events through one static Firebase Analytics
 * instance. onCreate must run first to create that instance, and onDestroy clears it. While it is
 * absent, eventCount drops every event without error. registerSuccess and paySuccess only build a
 * Bundle and pass it to eventCount, so they share its empty-name and missing-instance checks.
 */
package com.dalvibex.international.sdk.othersdk.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.LogUtil;

public class FirebaseHelper {
    private static FirebaseAnalytics firebaseAnalytics;

    public static void onCreate(Context context) {
        if (firebaseAnalytics == null) {
            // Created once; later onCreate calls keep the existing instance and only repeat the
            // open-app count.
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        EventCountUtil.openApp("firebase");

    }

    /******************
     MARK: 注册成功事件计算
     ******************/
    public static void registerSuccess(String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        eventCount(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    /******************
     MARK: 支付成功事件计算
     ******************/
    public static void paySuccess(String amount, String currencyCode, String orderId, String payType) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);
            // Double.valueOf throws for a null or non-numeric amount, and the catch below swallows
            // it, so no purchase event is logged; "4.99" is stored as 4.99.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(amount));
            // Free-form payment channel tag, stored next to the standard currency, transaction and
            // value params.
            bundle.putString("type", payType);//google/paypal/wechat......

            eventCount(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
            LogUtil.i("FirebaseHelper count: " + Double.valueOf(amount) + " " + currencyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * description 上报自定义事件，事件名为空时忽略
     */
    public static void eventCount(String event, Bundle bundle) {
        // A null or empty event name returns before Firebase is touched.
        if (TextUtils.isEmpty(event)) return;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(event, bundle);
            LogUtil.i("firebase count: " + event);
        }
    }

    public static void onDestroy() {
        // After this, events are silently skipped until onCreate runs again.
        firebaseAnalytics = null;
    }
}
