/*
 * Starts AppsFlyer when SdkManager enables it and forwards registration and purchase events to it.
 * init reads the dev key from ConfigUtil, sets isInit, sets up uninstall tracking and device ids,
 * and starts tracking. eventCount is the single path to AppsFlyer and drops events until isInit is
 * true. registerSuccess and paySuccess only build parameter maps for it.
 */
package com.dalvibex.international.sdk.othersdk.appsFly;

import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dalvibex.international.sdk.config.ConfigUtil;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.othersdk.SdkManager;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.DeviceUtils;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyHelper {

    private static final String AF_DEV_KEY = "aFDevKey";
    /**
     * Set as soon as a dev key is found, before the AppsFlyer setup calls that follow.
     */
    private static boolean isInit;

    public static void init(Application application){
        if(!SdkManager.isAppsFlyUseable()){
            return;
        }
        LogUtil.e("af is using!!");
        String devKey = ConfigUtil.instance().getAfString(AF_DEV_KEY);
        if(TextUtils.isEmpty(devKey)){
            LogUtil.e("af init failed, DevKey is null!!!");
            return;
        }
        isInit = true;
        String senderId = ConfigUtil.instance().getAfString("aFFireBaseSenderId");
        AppsFlyerLib.getInstance().enableUninstallTracking(senderId);
        // All four callbacks are empty, so conversion data and attribution results are received
        // but not used.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
            }

            @Override
            public void onInstallConversionFailure(String s) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }

            @Override
            public void onAttributionFailure(String s) {
            }
        };
        AppsFlyerLib.getInstance().init(devKey, conversionListener, application);
        // Both identifiers come from DeviceUtils and are set between init and startTracking.
        AppsFlyerLib.getInstance().setImeiData(DeviceUtils.getIMei());
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId());
        AppsFlyerLib.getInstance().startTracking(application);
        // The app-open is counted with the tag "appsflyer" only after tracking has started; a
        // missing dev key skips it.
        EventCountUtil.openApp("appsflyer");
    }

    /**
     * params is passed to AppsFlyer as given and may be null or empty; the context comes from
     * AppUtils, not from the caller.
     */
    public static void eventCount(String eventName, Map<String, Object> params) {
        if(TextUtils.isEmpty(eventName)){
            return;
        }
        if(!isInit){
            return;
        }
        LogUtil.i("appsFly count event: "+eventName);
        AppsFlyerLib.getInstance().trackEvent(AppUtils.getContext(), eventName, params);
    }

    public static void registerSuccess(String uid) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The uid is sent as the event value af_customer_user_id, not through AppsFlyer's customer
        // user id setting.
        eventValue.put("af_customer_user_id",uid);
        eventCount("af_complete_registration", eventValue);
    }

    public static void paySuccess(String price, String currency, String orderId, String payType) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        //revenue当前订单的交易实际金额，即显示给用户的价格
        eventValue.put(AFInAppEventParameterName.REVENUE, getPrice(price));
        eventValue.put(AFInAppEventParameterName.CURRENCY,currency);
        eventValue.put("order_id",orderId);
        // Read from LoginImpl at the time of the call, so it reflects whoever is logged in then.
        eventValue.put("uid",LoginImpl.getInstance().getUid());
        eventValue.put("type",payType);
        eventCount(AFInAppEventType.PURCHASE, eventValue);
    }

    /**
     * Keeps only digits and dots in order; null or empty input returns "0".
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

}
