/*
 * Runs SDK start-up: it reads channel credentials from the meta config, or else the fallback
 * config, stores them, then sends the init request and applies the server's reply. The reply's
 * token, cache and URLs go to shared preferences, the store type goes to PayImpl, and the Google
 * and Naver helpers get their ids; an update prompt may also be shown. Success or failure is
 * reported through the InitCallback given to init, and a static flag records whether init last
 * succeeded.
 */
package com.dalvibex.international.sdk.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.callback.InitCallback;
import com.dalvibex.international.sdk.config.ConfigUtil;
import com.dalvibex.international.sdk.config.MetaConfig;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginHelper;
import com.dalvibex.international.sdk.othersdk.navercafe.NaverCafeHelper;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;

import java.util.Arrays;
import java.util.List;

public class InitImpl {

    private static InitImpl instance;
    /**
     * Static, so it is kept apart from the instance; only initSuccess sets it true and only
     * initError sets it false.
     */
    private static boolean hasInit;
    private InitCallback initCallback;

    /**
     * True only after a successful init reply; false before init, after any error, or while the
     * singleton has not been created.
     */
    public static boolean isInit() {
        return instance != null && hasInit;
    }

    private InitImpl() {
    }

    public static InitImpl getInstance() {
        if (instance == null) {
            synchronized (InitImpl.class) {
                if (instance == null) {
                    instance = new InitImpl();
                }
            }
        }
        return instance;
    }

    /**
     * The callback is saved first because a failed credential check reports through it
     * synchronously, before any request is made.
     */
    public void init(final Activity activity, InitCallback initCallback) {
        this.initCallback = initCallback;
        // 初始化基础信息
        if (!getChannelInfo()) {
            return;
        }
        // 开始初始化
        initStart(activity);
    }

    // 初始化渠道信息
    private boolean getChannelInfo() {
        String channelKey;
        String gameId;
        String channelId;
        // A parsed meta config wins: its appKey, packageId and channelAdId keys become the channel
        // key, game id and channel id. Otherwise the same three values come from ConfigUtil.
        if (MetaConfig.instance().getJson() != null) {
            LogUtil.i("on metaConfig file");
            channelKey = MetaConfig.instance().getString("appKey");
            gameId = MetaConfig.instance().getString("packageId");
            channelId = MetaConfig.instance().getString("channelAdId");
        } else {
            LogUtil.i("on ConfigUtil file");
            ConfigUtil config = ConfigUtil.instance();
            channelKey = config.getChannelKey();
            channelId = config.getChannelId();
            gameId = config.getGameId();
        }

        // All three values must be non-null to proceed, though empty strings still pass. Only then
        // are they saved to SpUtil for later requests.
        if (!(channelId == null || channelKey == null || gameId == null)) {
            SpUtil.put(SpUtil.CHANNEL_KEY, channelKey);
            SpUtil.put(SpUtil.CHANNEL_ID, channelId);
            SpUtil.put(SpUtil.GAME_ID, gameId);
            LogUtil.i("gameId :" + gameId);
            LogUtil.i("appKey :" + channelKey);
            LogUtil.i("channelId :" + channelId);
            return true;
        }
        initError("meta-data parameter configuration error");
        return false;
    }

    // 开始初始化请求
    private void initStart(final Activity activity) {
        WanRequestHelper.init(activity, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                // The init callback fires before the reply fields below are stored, so code
                // reacting in onSuccess runs ahead of the new token and URLs being written.
                initSuccess();
                String token = JsonUtils.getStringValue(data, "token");
                String sdkCache = JsonUtils.getStringValue(data, "sdk_cache");
                String logoMsg = JsonUtils.getStringValue(data, "show_ltd");
                String payOfflineUrl = JsonUtils.getStringValue(data, "pay_offline_url");
                String facebookFriendsUrl = JsonUtils.getStringValue(data, "facebook_friends_url");

                SpUtil.setSdkCache(sdkCache);
                SpUtil.setSdkToken(token);
                SpUtil.setLogoShowMsg(logoMsg);
                SpUtil.setPayOfflineUrl(payOfflineUrl);
                SpUtil.setFacebookFriendsUrl(facebookFriendsUrl);

                String updateStatus = JsonUtils.getStringValue(data, "update_status");
                // An update_status of "0" or empty means no update. Any other value may show the
                // dialog, and "2" makes the update mandatory.
                if (!TextUtils.isEmpty(updateStatus) && !"0".equals(updateStatus)) {
                    // 显示更新
                    showUpdateDialog(activity, updateStatus, data);
                }
                String storeType = JsonUtils.getStringValue(data, "store_type");
                LogUtil.i(storeType);
                // When present, store_type must be an integer string; an empty value leaves the
                // pay store type unchanged.
                if (!TextUtils.isEmpty(storeType)) {
                    PayImpl.getInstance(activity).setStoreType(Integer.valueOf(storeType));
                }

                String googleServerClientId = JsonUtils.getStringValue(data, "google_client_id");
                GoogleLoginHelper.setGoogleServerClientId(googleServerClientId);

                String cafeId = JsonUtils.getStringValue(data, "naver_cafe_id");
                String naverClientId = JsonUtils.getStringValue(data, "naver_client_id");
                String naverClientSecret = JsonUtils.getStringValue(data, "naver_client_secret");
                LogUtil.i("cafe id: " + cafeId);
                // Naver init needs a cafe id that parses as an integer. Without one, Naver is
                // skipped and only an error is logged.
                if (TextUtils.isEmpty(cafeId)) {
                    LogUtil.e("naver sdk init error: cafe id is empty!");
                } else {
                    NaverCafeHelper.init(activity, Integer.valueOf(cafeId), naverClientId, naverClientSecret);
                }
            }

            @Override
            public void onHttpError(String errMsg) {
                initError(errMsg);
            }
        });
    }

    private void showUpdateDialog(final Activity activity, String updateStatus, String data) {
        // 升级地址
        final String updateUrl = JsonUtils.getStringValue(data, "update_url");
        // 检查版本号是否是更新
        String updateVersions = JsonUtils.getStringValue(data, "update_versions");
        // With no version ranges there is no prompt, even when update_status asks for one.
        if (TextUtils.isEmpty(updateVersions)) {
            return;
        }
        if (isUpdate(updateVersions)) {
            final boolean isMustUpdate = "2".equals(updateStatus);
            String content = JsonUtils.getStringValue(data, "update_notice");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(ResourceUtil.getResStr("wan_tips_update")));
            builder.setMessage(content);
            // A mandatory update can't be dismissed with the back key or an outside touch, and it
            // gets no Cancel button.
            if (isMustUpdate) {
                builder.setCancelable(false);
            } else {
                builder.setCancelable(true);
            }
            builder.setPositiveButton(activity.getString(ResourceUtil.getResStr("wan_tips_update")), null);
            if (!isMustUpdate) {
                builder.setNegativeButton(activity.getString(ResourceUtil.getResStr("wan_tips_cancel")), null);
            }
            final AlertDialog dialog = builder.create();
            dialog.show();
            // The click listener is set after show because getButton returns the button only once
            // the dialog is shown. Replacing the button's listener also stops the automatic
            // dismiss, so a mandatory dialog stays open after the user taps Update.
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(updateUrl)) {
                        ToastUtil.showShort("download url error...");
                        return;
                    }
                    // A url ending in .apk is downloaded through FileUtils; any other url is
                    // opened with an ACTION_VIEW intent.
                    if (updateUrl.endsWith(".apk")) {
                        FileUtils.download(updateUrl);
                    } else {
                        Uri uri = Uri.parse(updateUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    }
                    if (!isMustUpdate) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * versionRanges is a ';'-separated list of inclusive "a,b" pairs, in either order. For
     * example, "100,200;300,250" with version 260 fails the first pair and matches 250..300, so it
     * returns true. Any pair without exactly two parts returns false at once, even if a later pair
     * would match. A non-numeric bound is caught, logged, and returns false.
     */
    private boolean isUpdate(String versionRanges) {
        try {
            // 当前的版本号
            int versionCode = AppUtils.getVersionCode();
            List<String> intervalList = Arrays.asList(versionRanges.split(";"));
            for (String range : intervalList) {
                List<String> bounds = Arrays.asList(range.split(","));
                if (bounds.size() != 2) {
                    return false;
                }
                int min = Integer.valueOf(bounds.get(0));
                int max = Integer.valueOf(bounds.get(1));
                final int minCheck = min < max ? min : max;
                final int maxCheck = min > max ? min : max;
                if (minCheck <= versionCode && versionCode <= maxCheck) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.e("init update error: " + e.getMessage());
        }
        return false;
    }


    /**
     * Needs init to have run first, because initCallback is used here without a null check; the
     * same holds for initSuccess.
     */
    public void initError(String errorMsg) {
        hasInit = false;
        initCallback.onError(errorMsg);
    }

    public void initSuccess() {
        hasInit = true;
        initCallback.onSuccess();
    }
}
