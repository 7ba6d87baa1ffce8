/*
 * Sends analytics events through four helpers: AdjustHelper, FacebookSdk, AppsFlyHelper and
 * FirebaseHelper. openApp reports to one helper picked by a type string, while the login, register
 * and payment methods fan each event out to all four. Most of them go through count, which pairs
 * one event name with an Adjust token read from ConfigUtil by key. paySuccess cleans the price
 * first and drops payments whose amount has no nonzero digit.
 */
package com.dalvibex.international.sdk.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.dalvibex.international.sdk.config.ConfigUtil;
import com.dalvibex.international.sdk.othersdk.AdjustHelper;
import com.dalvibex.international.sdk.othersdk.appsFly.AppsFlyHelper;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.othersdk.firebase.FirebaseHelper;

/**
 * 类描述：事件统计
 */

public class EventCountUtil {

    public final static String TYPE_ADJUST = "adjust";
    public final static String TYPE_FACEBOOK = "facebook";
    public final static String TYPE_APPSFLYER = "appsflyer";
    public final static String TYPE_FIREBASE = "firebase";

    /**
     * 打开APP
     */
    public static void openApp(String sdkType) {
        LogUtil.i("********* count *********");
        // sdkType must be non-null because equals is called on it; a value matching none of the
        // four constants reports nothing.
        if (sdkType.equals(TYPE_ADJUST)) {
            // Adjust takes a configured event token, not the event name the other three receive.
            AdjustHelper.countEvent(ConfigUtil.instance().getAdjustString("adJustOpenApp"));
        } else if (sdkType.equals(TYPE_FACEBOOK)) {
            FacebookSdk.eventCount("open_app", null);
        } else if (sdkType.equals(TYPE_APPSFLYER)) {
            AppsFlyHelper.eventCount("open_app", null);
        } else if (sdkType.equals(TYPE_FIREBASE)) {
            FirebaseHelper.eventCount("open_app", null);
        }
    }

    /**
     * 打开选择登录界面
     */
    public static void openLoginPage() {
        LogUtil.i("********* count choose login page open *********");
        count("choose_login_page", ConfigUtil.instance().getAdjustString("adJustLoginChoose"), null);
    }

    /**
     * 点击facebook登录
     */
    public static void fbLoginClick() {
        count("fb_login", ConfigUtil.instance().getAdjustString("adJustFBLoginClick"), null);
    }

    /**
     * facebook 登录成功
     */
    public static void fbLoginSuccess() {
        count("fb_login_succeeded", ConfigUtil.instance().getAdjustString("adJustFBLoginSuccess"), null);
    }

    /**
     * google 登录成功
     */
    public static void googleLoginSuccess() {
        count("google_login_succeeded", ConfigUtil.instance().getAdjustString("adJustGoogleLoginSuccess"), null);
    }

    /**
     * 点击账号登录
     */
    public static void accountLoginClick() {
        count("account_login", ConfigUtil.instance().getAdjustString("adJustAccountLoginClick"), null);
    }

    /**
     * 账号登录成功
     */
    public static void accountLoginSuccess() {
        count("account_login_succeeded", ConfigUtil.instance().getAdjustString("adJustAccountLoginSuccess"), null);
    }

    /**
     * 点击快速登录
     */
    public static void fastLoginClick() {
        count("quick_login", ConfigUtil.instance().getAdjustString("adJustFastLoginClick"), null);
    }

    /**
     * 快速登录成功
     */
    public static void fastLoginSuccess() {
        count("quick_login_succeeded", ConfigUtil.instance().getAdjustString("adJustFastLoginSuccess"), null);
    }

    /**
     * 注册成功
     *
     * @param type 注册类型
     */
    public static void registerSuccess(String type) {

        // Each helper gets the registration type unchanged; there is no ConfigUtil token lookup on
        // this path.
        AdjustHelper.registerSuccess(type);
        FacebookSdk.registerSuccess(type);
        AppsFlyHelper.registerSuccess(type);
        FirebaseHelper.registerSuccess(type);
    }

    /**
     * 支付成功
     *
     * @param price  价格
     */
    public static void paySuccess(String price, String ext, String goodId, String currency) {
        // Example: "US$ 4.99" becomes "4.99" and passes; "0.00" or an empty price leaves no digit
        // from 1 to 9, so nothing reaches any helper.
        price = getPrice(price);
        if (!price.matches(".*[1-9].*")) {
            LogUtil.e("后台返回金额为0，不统计");
            return;
        }

        // Argument order differs per helper: FacebookSdk and AdjustHelper take goodId before ext,
        // AppsFlyHelper and FirebaseHelper take ext first, and AdjustHelper gets no currency.
        FacebookSdk.paySuccess(price, goodId, ext, currency);
        AdjustHelper.paySuccess(price, goodId, ext);
        AppsFlyHelper.paySuccess(price, ext, goodId, currency);
        FirebaseHelper.paySuccess(price, ext, goodId, currency);
    }

    // 只保留数字和小数点
    private static String getPrice(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "0";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < amount.length(); i++) {
            char c = amount.charAt(i);
            if (c >= '0' && c <= '9') {
                builder.append(c);
            } else {
                if (c == '.') {
                    builder.append(c);
                }
            }
        }

        return builder.toString();
    }


    /**
     * bundle may be null; AppsFlyHelper receives it as a map through JsonUtils.bundleToMap, which
     * returns null for a null bundle.
     */
    public static void count(String eventName, String adjustEventToken, Bundle bundle) {
        AdjustHelper.countEvent(adjustEventToken);
        FacebookSdk.eventCount(eventName, bundle);
        FirebaseHelper.eventCount(eventName, bundle);
        AppsFlyHelper.eventCount(eventName, JsonUtils.bundleToMap(bundle));
    }
}
