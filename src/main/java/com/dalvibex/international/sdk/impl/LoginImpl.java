/*
 * Drives the login flow: it fetches an SDK token if none is stored, then opens the web login page
 * with it. Success, failure and logout are reported through the UserCallback from the latest login
 * call. On success it records the uid, optionally loads the floating icon and starts PayImpl's
 * timer task; logout stops that task and signs out of Facebook, Google and the OneStore
 * connection. A lazily created singleton holds the activity, callback, progress dialog and a
 * loading flag that blocks overlapping logins.
 */
package com.dalvibex.international.sdk.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.dalvibex.international.sdk.bean.FloatInfo;
import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.callback.UserCallback;
import com.dalvibex.international.sdk.floatview.FloatImageDownload;
import com.dalvibex.international.sdk.floatview.FloatManager;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginHelper;
import com.dalvibex.international.sdk.othersdk.onestore.OneStorePayHelper;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

public class LoginImpl {

    @SuppressLint("StaticFieldLeak")
    private static LoginImpl instance;
    private ProgressDialog dialog;

    public boolean hasLogin = false;
    private Activity context;

    public static boolean isFacebook = false;
    /**
     * Set when a login starts and cleared once the web login page is opened or the token request
     * ends, so a login call in between is ignored.
     */
    private boolean isLoading = false;
    /*user data*/
    private String uid;
    private UserCallback loginCallback;

    private LoginImpl() {
    }

    public static LoginImpl getInstance() {//单例模式
        if (instance == null) {
            synchronized (LoginImpl.class) {
                if (instance == null) {
                    instance = new LoginImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Returns "-1" in place of a null or empty uid, for example before login or after logout.
     */
    public String getUid() {
        return TextUtils.isEmpty(uid) ? "-1" : uid;
    }

    public void login(final Activity activity, UserCallback userCallback) {
        // The context and callback are stored before the loading check, so even a call ignored as
        // overlapping becomes the one that later results go to.
        this.context = activity;
        this.loginCallback = userCallback;
        if (isLoading) {
            LogUtil.i("is loading return");
            return;
        }
        isFacebook = false;
        isLoading = true;
        //判断当前sharepreference 中token是否存在  如果  token 不存在 去获取  存在去登录
        if (TextUtils.isEmpty(SpUtil.getSdkToken())) {
            LogUtil.i("login getToken");
            getToken();
        } else {
            LogUtil.i("login");
            startLogin();
        }
    }

    private void getToken() {
        WanRequestHelper.getToken(context, new HttpCallback() {
            @Override
            public void onHttpStart() {
                super.onHttpStart();
                // A dialog is made anew for a new activity, since the old one may be gone.
                if (dialog == null || dialog.getOwnerActivity() != context) {
                    dialog = new ProgressDialog(context);
                    dialog.setOwnerActivity(context);
                    dialog.setCancelable(false);
                }
                dialog.show();
            }

            @Override
            public void onHttpSuccess(String msg) {
                // 打开webView登陆界面
                String token = JsonUtils.getStringValue(msg, "token");
                // The token is saved before startLogin because startLogin reads it back from
                // SpUtil to build the url.
                SpUtil.setSdkToken(token);
                startLogin();
            }

            @Override
            public void onHttpError(String errMsg) {
                loginFailed("get token failed :" + errMsg);
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                isLoading = false;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }


    private void startLogin() {
        // with token
        isLoading = false;
        String token = SpUtil.getSdkToken();
        LogUtil.i("token:" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        String url = Api.URL_SDK_HOME + token;
        WebActivity.openWebLoginView(context, url);
    }


    /**
     * Clearing the stored token makes the next login call fetch a new one through getToken before
     * it opens the login page.
     */
    public void setTokenInvalid() {
        SpUtil.setSdkToken(null);
        logout();
    }

    /**
     * 内部注销登录接口,仅供内部,用于清理登录数据和SDK各个模块数据;
     */
    public void logout() {
        // Stops the pay timer task started by loginSuccess before the session state is cleared.
        PayImpl.getInstance(context).destroyTimerTask();
        logoutSuccess();
    }


    // 获取悬浮球信息
    private void getFloatData() {
        WanRequestHelper.getFloatIcon(context, new HttpCallback() {
            @Override
            public void onHttpSuccess(String msg) {
                // The float view is created only after all its images have downloaded.
                // runOnUiThread puts the view creation on the UI thread, whatever thread onFinish
                // runs on.
                final FloatInfo floatInfo = new FloatInfo(msg);
                if (floatInfo.isShowFloat()) {
                    new FloatImageDownload(floatInfo.getAllImgList(),
                            new FloatImageDownload.OnDownLoadFinishBack() {
                                @Override
                                public void onFinish() {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            FloatManager.createLogoFloatView(context, floatInfo);
                                        }
                                    });
                                }
                            });
                }
            }

            @Override
            public void onHttpError(String errMsg) {
                LogUtil.e("get float icon error :" + errMsg);
            }
        });
    }

    /**
     * Assumes login has stored a callback, since loginCallback is called here without the null
     * check used in loginFailed and logoutSuccess. The pay key is cleared before the pay timer
     * task starts.
     */
    public void loginSuccess(UserInfo userInfo, boolean showFloat) {
        uid = userInfo.getUid();
        hasLogin = true;
        loginCallback.onLoginSuccess(userInfo);
        // 需要时显示悬浮球
        if (showFloat) {
            getFloatData();
        }
        SpUtil.setPayKey("");
        PayImpl.getInstance(context).startTimerTask();
    }

    public void loginFailed(String errMsg) {
        hasLogin = false;
        if (loginCallback != null) {
            loginCallback.onLoginError(errMsg);
        }
    }

    /**
     * Resets uid so that getUid reports "-1", then tears down the float view and the third-party
     * sign-ins. The callback is told only if a login has set one.
     */
    public void logoutSuccess() {
        uid = null;
        hasLogin = false;
        FloatManager.removeLogoFloatView();
        FacebookSdk.logout();
        GoogleLoginHelper.signOut();
        OneStorePayHelper.disConnect();
        if (loginCallback != null) {
            loginCallback.onLogout();
        }
    }

    /**
     * 清除单例
     */
    public void clearCache() {
        // The next getInstance builds a fresh object without the uid, callback, dialog or login
        // state; the static isFacebook flag is kept.
        instance=null;
    }

}
