/*
 * Stores SDK settings and device identifiers in one private SharedPreferences file. put picks the
 * editor method from the runtime type of the value, and get picks the getter from the type of the
 * default, so callers pass a default of the stored type and cast the result. Most accessors wrap
 * these two with fixed keys. Role info and float-menu state append the id from getUserId to their
 * keys, so they are kept per user. Writes go through SharedPreferencesCompat, which uses apply
 * when it exists and commit otherwise.
 */
package com.dalvibex.international.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.text.TextUtils;

import com.dalvibex.international.sdk.config.ConfigUtil;
import com.dalvibex.international.sdk.config.Constants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SpUtil {

    private static final String TAG = Constants.SDK_TAG;

    /**
     * Name of the SharedPreferences file itself; the constants below are keys inside that file,
     * each prefixed with TAG.
     */
    private static final String DATA_KEY = TAG + "_game_hw_info"; // SharedPreferences的存储key
    /**
     * GAME_ID, CHANNEL_KEY and CHANNEL_ID are public, while this class only reads them.
     */
    public static final String GAME_ID = TAG + "_game_id"; // 游戏id
    public static final String CHANNEL_KEY = TAG + "_channel_key"; // 渠道key
    public static final String CHANNEL_ID = TAG + "_channel_id"; // 渠道id
    private static final String SDK_CACHE = TAG + "_sdk_cache"; // 缓存
    private static final String SDK_TOKEN = TAG + "_sdk_token"; // 验证token
    private static final String PAY_KEY = TAG + "_pay_key"; // 支付key
    private static final String GOOGLE_AD_ID= TAG + "_google_ad_id"; // 广告id
    private static final String PHONE_BRAND= TAG + "_brand"; // 手机品牌
    private static final String PHONE_MODEL = TAG + "_model"; // 手机型号
    private static final String PHONE_IMEI = TAG + "_iMei"; // 手机码
    private static final String PHONE_MAC = TAG + "_mac"; // mac地址
    private static final String PHONE_API = TAG + "_sdk_version"; // 系统API版本
    private static final String PHONE_RANDOM_ID = TAG + "_randomId"; // 随机码

    private static final String FLOAT_MSG = TAG + "_floatMsg"; // 是否有浮球更新
    public static final String PERMISSION_CAMERA = TAG + "_permission_camera"; // 相机权限

    private static final String LOGO_SHOW = TAG + "_show_ltd"; // 是否显示logo界面

    private static final String ROLE_INFO = TAG + "_role_info";
    private static final String USER_ID = TAG + "_user_id";
    private static final String FACEBOOK_NICK_NAME = TAG + "_facebook_nike_name";
    private static final String PAY_OFFLINE_URL = TAG + "_pay_offline_url";
    private static final String FACEBOOK_FRIENDS_URL = TAG + "_facebook_friends_url";

    private SpUtil() {
    }

    //************************游戏离线数据******************************//
    public static void setPayOfflineUrl(String url) {
        put(PAY_OFFLINE_URL, url);
    }

    public static String getPayOfflineUrl() {
        return (String) get(PAY_OFFLINE_URL, "");
    }

    //************************facebook******************************//
    public static void setFacebookFriendsUrl(String url) {
        put(FACEBOOK_FRIENDS_URL, url);
    }

    public static String getFacebookFriendsUrl() {
        return (String) get(FACEBOOK_FRIENDS_URL, "");
    }

    public static void setFacebookNickName(String nickName) {
        put(FACEBOOK_NICK_NAME, nickName);
    }

    public static String getFacebookNickName() {
        return (String) get(FACEBOOK_NICK_NAME, "");
    }
    //************************角色信息******************************//

    public static void setRoleInfo(String roleInfo) {
        // The key ends with the current user id, so setUserId must run first; with no stored id
        // the suffix is empty and every such call shares the bare ROLE_INFO key.
        put(ROLE_INFO + getUserId(), roleInfo);
    }

    public static String getRoleInfo() {
        return (String) get(ROLE_INFO + getUserId(), "");
    }

    //************************用户******************************//

    public static void setUserId(String userId) {
        put(USER_ID, userId);
    }

    public static String getUserId() {
        return (String) get(USER_ID, "");
    }

    public static void setLogoShowMsg(String logoShow) {
        put(LOGO_SHOW, logoShow);
    }

    public static String getLogoShow() {
        // Defaults to the string "0" when never set, unlike most getters here, which default to an
        // empty string.
        return (String) get(LOGO_SHOW, "0");
    }

    //************************浮球菜单******************************//

    public static boolean hasFloatMenuMsg(String type, String showTime) {
        String time = getFloatMenuMsgTime(type); // 获取本地保存的时间戳
        if (TextUtils.isEmpty(showTime) || "0".equals(showTime)) {
            return false;
        }
        if (showTime.equals(time)) { // 时间戳未变化时，根据是否点击过决定是否显示
            return !isFloatMenuClick(type); // 如果点击过了，这个方法返回false
        }
        setFloatMenuMsgTime(type, showTime); // 保存这次的数据
        setFloatMenuClick(type, false); // 时间戳更新后，将这个数据设置为没点击，表示要显示spot
        return true;
    }

    private static String getFloatMenuMsgTime(String type) {
        // Defaults to "0", the same value rejected above as "no message", so the first real
        // showTime never matches it.
        return (String) get(type + "_time" + getUserId(), "0");
    }

    private static void setFloatMenuMsgTime(String type, String msgTime) {
        put(type + "_time" + getUserId(), msgTime);
    }

    private static boolean isFloatMenuClick(String type) {
        // The Boolean default makes get use getBoolean; a non-boolean value stored under this key
        // would throw ClassCastException there.
        return (boolean) get(type + "_click" + getUserId(), false);
    }

    public static void setFloatMenuClick(String type, boolean isClick) {
        put(type + "_click" + getUserId(), isClick);
    }

    public static boolean hasFloatMsg() {
        // Per-user flag, like the float-menu keys above.
        return (boolean) get(FLOAT_MSG+ getUserId(), false);
    }

    public static void setFloatMsg(boolean flag) {
        put(FLOAT_MSG+ getUserId(), flag);
    }

    /**
     * 获取广告id
     */
    public static String getGoogleADID() {
        return (String) get(GOOGLE_AD_ID, "");
    }

    public static void setGoogleADID(String adid) {
        put(GOOGLE_AD_ID, adid);
    }

    /**
     * 获取充值秘钥
     */
    public static String getPayKey() {
        return (String) get(PAY_KEY, "");
    }

    public static void setPayKey(String key) {
        put(PAY_KEY, key);
    }

    /**
     * 获取游戏id
     */
    public static String getGameId() {
        return (String) get(GAME_ID, "");
    }

    /**
     * 获取渠道id
     */
    public static String getChannelId() {
        return (String) get(CHANNEL_ID, "");
    }

    /**
     * 获取渠道key
     */
    public static String getFqAppKey() {
        // Falls back to the channel key from ConfigUtil when none is stored. If ConfigUtil returns
        // null, the default is not a String, get returns null, and so does this method.
        return (String) get(CHANNEL_KEY, ConfigUtil.instance().getChannelKey());
    }

    /**
     * 获取token
     */
    public static String getSdkToken() {
        return (String) get(SDK_TOKEN, "");
    }

    public static void setSdkToken(String token) {
        put(SDK_TOKEN, token);
    }

    /**
     * 获取游戏各种缓存
     */
    public static String getSdkCache() {
        return (String) get(SDK_CACHE, "");
    }

    public static void setSdkCache(String cache) {
        put(SDK_CACHE, cache);
    }

    /**
     * 获取手机品牌
     */
    public static String getPhoneBrand() {
        // The live manufacturer is only a fallback and is never stored. Java evaluates the default
        // before get runs, so DeviceUtils is called on every invocation.
        return (String) get(PHONE_BRAND, DeviceUtils.getManufacturer());
    }

    /**
     * 获取手机型号
     */
    public static String getPhoneModel() {
        return (String) get(PHONE_MODEL, DeviceUtils.getModel());
    }

    /**
     * 获取安卓版本的Api
     */
    public static int getPhoneApi() {
        // Nothing in this class writes PHONE_API, so the running SDK_INT is returned unless an int
        // was stored through put.
        return (int) get(PHONE_API, Build.VERSION.SDK_INT);
    }

    /**
     * 获取手机码
     */
    public static String getPhoneIMei() {
        String iMei = (String) get(PHONE_IMEI, "");
        // An entry holding an empty string counts as missing, so DeviceUtils is queried and the
        // result written back on each call until it yields a non-empty value.
        if (contains(PHONE_IMEI) && !TextUtils.isEmpty(iMei)) {
            return iMei;
        }
        iMei = DeviceUtils.getIMei();
        put(PHONE_IMEI, iMei);
        return iMei;
    }

    /**
     * 获取 mac地址
     */
    public static String getPhoneMac() {
        // Same cache-then-fetch pattern as getPhoneIMei.
        String mac = (String) get(PHONE_MAC, "");
        if (contains(PHONE_MAC) && !TextUtils.isEmpty(mac)) {
            return mac;
        }
        mac = DeviceUtils.getMac();
        put(PHONE_MAC, mac);
        return mac;
    }

    /**
     * 获取 rom 随机ID
     */
    public static String getPhoneRandomId() {
        // Same cache-then-fetch pattern as getPhoneIMei.
        String randomId = (String) get(PHONE_RANDOM_ID, "");
        if (contains(PHONE_RANDOM_ID) && !TextUtils.isEmpty(randomId)) {
            return randomId;
        }
        randomId = DeviceUtils.getRandomId();
        put(PHONE_RANDOM_ID, randomId);
        return randomId;
    }

    public static String getPhoneNetType() {
        return NetUtils.getNetType();
    }


    private static SharedPreferences getSpInstance() {
        // Looked up on every call; MODE_PRIVATE limits the file to this app. AppUtils.getContext
        // must already return a context before any accessor runs.
        return AppUtils.getContext().getSharedPreferences(DATA_KEY, Context.MODE_PRIVATE);
    }

    /**
     * 查询某个key是否已经存在
     */
    public static boolean contains(String key) {
        return getSpInstance().contains(key);
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(String key) {
        SharedPreferences sp = getSpInstance();
        // Absent keys cause no editor and no write at all.
        if (sp.contains(key)) {
            Editor editor = sp.edit();
            editor.remove(key);
            SharedPreferencesCompat.apply(editor);
        }
    }

    /**
     * 存储
     */
    public static void put(String key, Object value) {
        Editor editor = getSpInstance().edit();
        // Each boxed primitive maps to its own editor method. Any other object is stored as its
        // toString text, so reading it back needs a String default.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            // SharedPreferences treats a null string as a removal, so put(key, null) deletes the
            // entry.
            editor.putString(key, null);
        } else {
            editor.putString(key, value.toString());
        }
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 获取保存的数据
     */
    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = getSpInstance();
        // A null or unsupported default returns null without reading the file.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     *
     */
    private static class SharedPreferencesCompat {
        /**
         * Resolved once, when the nested class is first used; null sends every write to commit.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                // ignore
            }
            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply updates memory at once and writes to disk in the background. Any
                    // exception from the reflective call is swallowed and falls through to commit.
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                // ignore
            } catch (IllegalAccessException e) {
                // ignore
            } catch (InvocationTargetException e) {
                // ignore
            } catch (Exception e) {
                // ignore
            }
            // Reached only when apply was not found or invoking it threw; commit writes
            // synchronously and its boolean result is discarded.
            editor.commit();
        }
    }
}
