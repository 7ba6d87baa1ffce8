package com.dalvibex.international.sdk.http;

import com.dalvibex.international.sdk.config.Constants;

/**
 * SDK server endpoints. Signed endpoints end in "sign=", token endpoints in "token=";
 * URL_SDK_PAY_CALLBACK takes the pay type and URL_SDK_GET_USER_ICON the user id and token.
 */
public class Api {

    /**
     * Every URL below is built once, at class load, by plain joining. API_BASE must therefore end
     * in "/"; for example, "X/" gives "X/sdk/init?sign=".
     */
    public static final String BASE_URL = Constants.API_BASE;

    public static final String URL_SDK_INIT = BASE_URL + "sdk/init?sign=";
    public static final String URL_SDK_GET_TOKEN = BASE_URL + "sdk/token?sign=";
    public static final String URL_SDK_UPLOAD_LOG = BASE_URL + "sdk/log?sign=";

    /**
     * Callers append the token or sign value after the final "=".
     */
    public static final String URL_SDK_HOME = BASE_URL + "sdk/login?token=";
    public static final String URL_SDK_GET_ICON_LIST = BASE_URL + "sdk/float?token=";
    public static final String URL_SDK_UP_USER_INFO = BASE_URL + "sdk/role?token=";
    public static final String URL_SDK_PAY_KEY = BASE_URL + "sdk/pay_key?token=";
    public static final String URL_SDK_PAY_INIT = BASE_URL + "sdk/order?token=";
    /**
     * Fill with String.format; the pay type replaces %s.
     */
    public static final String URL_SDK_PAY_CALLBACK = BASE_URL + "sdk/pay_callback/%s?token=";
    /**
     * Two %s: the user id first, then the token.
     */
    public static final String URL_SDK_GET_USER_ICON = BASE_URL + "sdk/user_icon?uid=%s&token=%s";
}
