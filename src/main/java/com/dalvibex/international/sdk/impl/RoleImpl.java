/*
 * Keeps the latest role data locally and reports role creation to the server through a lazily
 * created singleton; upload stores the role info for every event but sends only create events.
 */
package com.dalvibex.international.sdk.impl;

import android.app.Activity;

import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

public class RoleImpl {
    private static RoleImpl instance;

    /**
     * These event names are compared with equals in upload to decide whether to contact the
     * server.
     */
    public static String TYPE_ROLE_CREATE = "create";
    public static String TYPE_ROLE_ENTER = "enterSever";
    public static String TYPE_ROLE_LEVEL_UP = "levelUp";

    private RoleImpl() {
    }

    /**
     * Double-checked creation under the class lock builds the instance on the first call.
     */
    public static RoleImpl getInstance() {
        if (instance == null) {
            synchronized (RoleImpl.class) {
                if (instance == null) {
                    instance = new RoleImpl();
                }
            }
        }
        return instance;
    }

    public void upload(Activity context, String type, final RoleInfo info) {
        LogUtil.i(type);
        LogUtil.i(info.toString());
        // Cached before the type check, so SpUtil holds the most recent role for enterSever and
        // levelUp events too.
        SpUtil.setRoleInfo(JsonUtils.mapToJsonString(info.getJson()));


        // type must not be null; only create goes to the server, and the result is only logged,
        // never passed back.
        if (type.equals(TYPE_ROLE_CREATE)) {
            WanRequestHelper.upRoleInfo(context, info, new HttpCallback() {

                @Override
                public void onHttpSuccess(String msg) {
                    LogUtil.i("role info up success!");
                }

                @Override
                public void onHttpError(String msg) {
                    LogUtil.i("role info up error：" + msg);
                }
            });
        }

    }



}
