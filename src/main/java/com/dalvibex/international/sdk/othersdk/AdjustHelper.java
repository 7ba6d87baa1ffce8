/*
 * Wires the Adjust attribution library into the app and forwards payment, registration and custom
 * events to it. initApplication must run first. It checks SdkManager's flag and builds an
 * AdjustConfig from ConfigUtil values. It then starts Adjust, registers lifecycle callbacks that
 * relay pause and resume, and only then sets isInit. Each tracking method returns silently while
 * isInit is false, so events sent before init, or after an init that returned early, are dropped
 * rather than queued.
 */
package com.dalvibex.international.sdk.othersdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.dalvibex.international.sdk.config.ConfigUtil;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.LogUtil;

public class AdjustHelper {

    /**
     * Key read through ConfigUtil.getAdjustBoolean; when true it switches both the environment to
     * sandbox and the log level to verbose.
     */
    private static final String ADJUST_DEBUG = "adjustDebug";
    /**
     * Set only at the very end of a complete initApplication; every tracking method checks it, so
     * none of them reaches Adjust before onCreate has been given a config.
     */
    private static boolean isInit;

    public static void initApplication(Application application){
        // SdkManager.init must have run before this, otherwise adjustUseable is still false and
        // Adjust is never started.
        if(!SdkManager.isAdjustUseable()){
            return;
        }
        LogUtil.i("adjust is using!!!");
        String appToken = ConfigUtil.instance().getAdjustAppToken();
        // Without a token the method returns before isInit is set, so every later tracking call
        // becomes a no-op.
        if(TextUtils.isEmpty(appToken)){
            LogUtil.e("adjust init failed, appToken is null!!!");
            return;
        }
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        boolean adjustDebug = ConfigUtil.instance().getAdjustBoolean(ADJUST_DEBUG);
        if(adjustDebug){
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }
        LogUtil.e("adjust environment: " + environment);
        AdjustConfig config = new AdjustConfig(application,appToken,environment,true);
        config.setSendInBackground(true);
        if(adjustDebug){
            config.setLogLevel(LogLevel.VERBOSE);
            LogUtil.e("setSendInBackground: true");
            LogUtil.e("adjust LogLevel: VERBOSE");
        }else{
            config.setLogLevel(LogLevel.SUPRESS);
            LogUtil.e("adjust LogLevel: SUPRESS");
        }
        // Each attribution change reports an app-open with the tag "adjust" through
        // EventCountUtil.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            public void onAttributionChanged(AdjustAttribution attribution) {
                EventCountUtil.openApp("adjust");
            }
        });


        String signKey = ConfigUtil.instance().getAdjustSdkSignKey();
        // The sign key is optional; an empty one leaves the config unsigned and init continues
        // normally.
        if(!TextUtils.isEmpty(signKey)){
            LogUtil.i("signkey exit!");
            try {
                // Both ASCII and full-width parentheses and all spaces are stripped, so a value
                // like "(1, 2, 3, 4, 5)" becomes "1,2,3,4,5" and splits into five parts.
                signKey = signKey.replace("(","")
                        .replace(")","")
                        .replace("（","")
                        .replace("）","")
                        .replace(" ","");
                String[] signData = signKey.split(",");
                LogUtil.i("signkey data length : "+signData.length);
                // Any other part count skips signing without an error; a part that is not a long
                // makes Long.valueOf throw, which is caught and logged, and init goes on without
                // the secret.
                if(signData.length == 5){
                    long secretId = Long.valueOf(signData[0]);
                    long info1 = Long.valueOf(signData[1]);
                    long info2 = Long.valueOf(signData[2]);
                    long info3 = Long.valueOf(signData[3]);
                    long info4 = Long.valueOf(signData[4]);
                    config.setAppSecret(secretId,info1,info2,info3,info4);
                    LogUtil.i("adjust sdk sign ok!!");
                }
            } catch (Exception e) {
                LogUtil.i("adjust sdk sign error: "+e.getMessage());
            }
        }




        Adjust.onCreate(config);
        // Registered on the Application, so the pause and resume of every activity is relayed, not
        // only the one that called init.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        isInit = true;
    }

    /**
     * Sends a revenue event under the pay token from ConfigUtil; any exception is caught and
     * logged, so a bad price never propagates to the caller.
     */
    public static void paySuccess(String price, String orderId, String currency){
        try {
            if(!isInit){
                return;
            }
            String payToken = ConfigUtil.instance().getAdjustPayKey();
            if(TextUtils.isEmpty(payToken)){
                LogUtil.e("adjust payKey is null!!!");
                return;
            }
            // getPrice keeps only digits and dots; an input with two dots such as "1.2.3" makes
            // Float.valueOf throw, and the exception is logged, so no event is sent.
            LogUtil.i("AdjustEvent count: " + Float.valueOf(getPrice(price)) + " " + currency);
            AdjustEvent adjustEvent = new AdjustEvent(payToken);
            // getPrice strips everything but digits and dots, so "$4.99" yields 4.99f and an empty
            // or null price yields 0.
            adjustEvent.setRevenue(Float.valueOf(getPrice(price)), currency);
            adjustEvent.setOrderId(orderId);
            Adjust.trackEvent(adjustEvent);
        }catch (Exception e){
            LogUtil.e("adjust pay count error: " + e.getMessage());
        }

    }

    /**
     * Keeps digits and dots in their original order, e.g. "US$1,299.00" becomes "1299.00"; null or
     * empty input returns "0", while input with no digits, such as "free", returns an empty string
     * that Float.valueOf rejects.
     */
    private static String getPrice(String price) {
        if(TextUtils.isEmpty(price)){
            return "0";
        }else{
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < price.length(); i++) {
                char c = price.charAt(i);
                if(c >= '0' && c<='9'){
                    sb.append(c);
                }else if(c == '.'){
                    sb.append(c);
                }
            }
            return sb.toString();
        }
    }

    /**
     * Sends the registration event under the register token from ConfigUtil, with the uid attached
     * as the callback parameter "uid".
     */
    public static void registerSuccess(String uid){
        if(!isInit){
            return;
        }
        String registerToken = ConfigUtil.instance().getAdjustRegisterKey();
        if(TextUtils.isEmpty(registerToken)){
            LogUtil.e("adjust register Key is null!!!");
            return;
        }
        AdjustEvent adjustEvent = new AdjustEvent(registerToken);
        adjustEvent.addCallbackParameter("uid", uid);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Tracks a bare event by its token; an empty token or a call before init is ignored.
     */
    public static void countEvent(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (!isInit) {
            return;
        }
        LogUtil.i("adjust count token: " + token);
        AdjustEvent event = new AdjustEvent(token);
        Adjust.trackEvent(event);
    }

    public static void countEventWithParams(String token, Bundle params) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (!isInit) {
            return;
        }
        LogUtil.i("adjust count token: " + token);
        AdjustEvent event = new AdjustEvent(token);
        // Every bundle value is turned into text with String.valueOf, so a null value is sent as
        // "null" and numbers lose their type.
        if (params != null && params.size() >= 0) {
            for (String key : params.keySet()) {
                event.addCallbackParameter(key, String.valueOf(params.get(key)));
            }
        }
        Adjust.trackEvent(event);
    }

    /**
     * Only pause and resume are forwarded to Adjust; every other lifecycle event is ignored.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

}
