/*
 * Builds the request maps and URLs for each SDK server call and hands them to the shared
 * WanRequest. getToken, init and uploadLog send signed JSON posts, where the body's signature is
 * appended to the URL. The role, pay-key and order posts and both GET calls instead put the stored
 * SDK token from SpUtil into the URL. getPayCallback forwards a raw payment payload through pay,
 * with no JSON conversion. Every response reaches the given HttpCallback on the main thread.
 */
package com.dalvibex.international.sdk.http;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.config.Constants;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.DeviceUtils;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class WanRequestHelper {

    /**
     * 获取token
     */
    public static void getToken(Activity activity, final HttpCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("package_id", SpUtil.getGameId());
        map.put("client", "1");
        map.put("sdk_cache", SpUtil.getSdkCache());
        WanRequest.getInstance().post(activity, Api.URL_SDK_GET_TOKEN, map, true, callback);
    }

    /**
     * SDK初始化，上报设备信息
     */
    public static void init(Activity activity, final HttpCallback callback) {
        // Device, locale and version fields are read fresh on each call. A getter that returns
        // null still puts its key into the HashMap, leaving that value to
        // JsonUtils.mapToJsonString.
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("package_id", SpUtil.getGameId());
        requestMap.put("ad_id", SpUtil.getChannelId());
        requestMap.put("sdk_cache", SpUtil.getSdkCache());
        requestMap.put("client", "1");
        requestMap.put("imei", SpUtil.getPhoneIMei());
        requestMap.put("mac", DeviceUtils.getMacAddressFromIp());
        requestMap.put("gadid", SpUtil.getGoogleADID());
        requestMap.put("random_id", SpUtil.getPhoneRandomId());
        requestMap.put("brand", SpUtil.getPhoneBrand());
        requestMap.put("model", SpUtil.getPhoneModel());
        requestMap.put("net_type", SpUtil.getPhoneNetType());
        requestMap.put("game_version", AppUtils.getVersionName());
        requestMap.put("sdk_version", Constants.SDK_VERSION);
        requestMap.put("os_version", SpUtil.getPhoneApi());
        requestMap.put("language", AppUtils.getLanguage());
        requestMap.put("country", AppUtils.getCountry());
        requestMap.put("android_id", DeviceUtils.getAndroidId());

        WanRequest.getInstance().post(activity, Api.URL_SDK_INIT, requestMap, true, callback);
    }

    /**
     * 获取浮标图标
     */
    public static void getFloatIcon(Activity activity, final HttpCallback callback) {
        String url = Api.URL_SDK_GET_ICON_LIST + SpUtil.getSdkToken();
        WanRequest.getInstance().get(activity, url, callback);
    }

    /**
     * 上报玩家角色信息
     */
    public static void upRoleInfo(Activity activity, RoleInfo roleInfo, final HttpCallback
            callback) {
        Map<String, Object> requestMap = new HashMap<>();
        // The role's fields become top-level keys of the body. A null roleInfo throws
        // NullPointerException here, before any request or callback.
        requestMap.putAll(roleInfo.getJson());
        String url = Api.URL_SDK_UP_USER_INFO + SpUtil.getSdkToken();
        WanRequest.getInstance().post(activity, url, requestMap, false, callback);
    }

    /**
     * 获取支付key
     */
    public static void getPayKey(Activity activity, String payType, final HttpCallback
            callback) {
        String url = Api.URL_SDK_PAY_KEY + SpUtil.getSdkToken();
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("type", payType);
        WanRequest.getInstance().post(activity, url, requestMap, false, callback);
    }

    /**
     * 支付回调
     */
    public static void getPayCallback(Activity activity, String payType, String payData,
                                      final HttpCallback callback) {
        // Api.URL_SDK_PAY_CALLBACK is a format pattern filled with payType, and the token is
        // appended after formatting.
        String url = String.format(Api.URL_SDK_PAY_CALLBACK, payType) + SpUtil.getSdkToken();
        // payData is sent as the body exactly as given, not wrapped in a map.
        WanRequest.getInstance().pay(activity, url, payData, callback);
    }

    /**
     * 获取订单号
     */
    public static void getOrder(Activity activity, @NonNull PayInfo payInfo, final HttpCallback
            callback) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("extra_info", payInfo.getExtraInfo());
        requestMap.put("amount", payInfo.getMoney());
        requestMap.put("product_name", payInfo.getProductName());
        requestMap.put("product_id", payInfo.getProductId());
        // role_info is a JSON string nested inside the outer JSON body, so the server receives it
        // as an encoded string value rather than an object.
        requestMap.put("role_info", JsonUtils.mapToJsonString(payInfo.getRoleInfo().getJson()));
        String orderUrl = Api.URL_SDK_PAY_INIT + SpUtil.getSdkToken();
        WanRequest.getInstance().post(activity, orderUrl, requestMap, false, callback);
    }

    /**
     * 上传日志
     */
    public static void uploadLog(Activity activity, String content, final HttpCallback callback) {
        // Empty content returns without a request, so the callback gets no start, error or end.
        if (TextUtils.isEmpty(content)) return;
        // The content is written through FileUtils before the upload starts, whatever the upload's
        // later outcome.
        FileUtils.writeStringToFile(content);
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("tag", "android");
        requestMap.put("package_id", SpUtil.getGameId());
        requestMap.put("user_id", SpUtil.getUserId());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        // The timestamp uses a fixed UTC+8 zone whatever the device zone is, so 00:30 UTC is
        // written as 08:30 of the same date.
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        requestMap.put("content", format.format(date) + "\n" + content);
        WanRequest.getInstance().post(activity, Api.URL_SDK_UPLOAD_LOG, requestMap, true,
                callback);
    }

    /**
     * 获取用户头像
     */
    public static void getUserIcon(Activity activity, String userId, final HttpCallback
            callback) {
        // URL_SDK_GET_USER_ICON takes userId and then the token as its two format arguments, so
        // here the token is placed by the pattern rather than appended.
        String url = String.format(Api.URL_SDK_GET_USER_ICON, userId, SpUtil.getSdkToken());
        WanRequest.getInstance().get(activity, url, callback);
    }
}
