/*
 * Hosts the SDK's web pages (the floating window, the login page and the pay page) in one WebView
 * screen and links that page's script to native login, payment, sharing and analytics code. A
 * static launcher gathers session data from SpUtil into a JSON string, which travels in the intent
 * and is later handed to the page on request. While a page loads, the WebView client shows a
 * progress dialog and swaps in a bundled 404 page when an SDK API page fails. The page calls back
 * through a single bridge method whose first argument selects the action. Results of the Facebook,
 * Google and photo-picker activities come back through onActivityResult.
 */
package com.dalvibex.international.sdk.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.config.Constants;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookLoginCallback;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginCallback;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginHelper;
import com.dalvibex.international.sdk.permission.PermissionHelper;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.PhotoUtils;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.ScreenUtils;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;
import com.dalvibex.international.sdk.web.WanWebChromeClient;
import com.dalvibex.international.sdk.web.WanWebViewClient;
import com.dalvibex.international.sdk.web.WebHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础的WEB页面,用于显示各种页面信息.
 */
public class WebActivity extends BaseActivity {

    /**
     * Intent extra keys: openWebActivity writes these and initView reads them back with the same
     * names.
     */
    private static final String TAG_URL = "WEB_URL";
    private static final String TAG_EXTRA = "WEB_EXTRA";
    private static final String TAG_TYPE = "WEB_TYPE";
    /**
     * Page types: doBack compares against these to decide what leaving the page reports, and
     * openWebActivity leaves login pages out of the user-specific data.
     */
    public static final String TYPE_FLOAT = "WEB_FLOAT";
    public static final String TYPE_LOGIN = "WEB_LOGIN";
    public static final String TYPE_PAY = "WEB_PAY ";


    /**
     * html页面登录成功时返回的用户信息.
     */
    private String userInfo;
    /**
     * JSON built by openWebActivity; it is sent unchanged to the page when the script asks with
     * getExtraData.
     */
    private String extraData;

    /**
     * webView加载出错的标志.
     */
    private boolean isError = false;

    /**
     * Created lazily on the first file-chooser request; onActivityResult checks it for null before
     * reading a picked photo.
     */
    private PhotoUtils photoUtils;
    /**
     * Pending chooser callbacks: the single-Uri form comes from the openFileChooser overloads and
     * the array form from onShowFileChooser. Each is answered once in onActivityResult and then
     * cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private String webType;//各个功能的web页面标识
    /**
     * Created on the first onPageStarted and reused for every later page load.
     */
    private ProgressDialog progressDialog;
    private AndroidForJs androidForJs;

    /**
     * Opens a page of type TYPE_FLOAT with no extra values beyond the common session data.
     */
    public static void openWebFloatView(Activity activity, @NonNull String url) {
        openWebActivity(activity, url, TYPE_FLOAT, null);
    }

    public static void openWebLoginView(Activity activity, @NonNull String url) {
        openWebActivity(activity, url, TYPE_LOGIN, null);
    }

    /**
     * The order JSON goes under "orderInfo" and is merged with the common session fields before
     * launch.
     */
    public static void openWebPayView(Activity activity, @NonNull String url, @NonNull PayInfo payInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderInfo", payInfo.getJson());
        openWebActivity(activity, url, TYPE_PAY, params);
    }

    /**
     * Shows a toast and starts nothing when the url is empty. Otherwise it packs the extras and
     * type into one JSON string in the intent extras.
     */
    private static void openWebActivity(Activity activity, @NonNull String url,
                                        @NonNull String type, Map<String, Object> extraMap) {
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShort("sever data error...");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        if (extraMap != null) {
            map.putAll(extraMap);
        }
        // Login pages run before a user exists, so they get no uid, nickname or role. For example,
        // a pay launch carries orderInfo, uid, roleInfo and the common fields below, while a login
        // launch carries only the common fields.
        if (!type.equals(TYPE_LOGIN)) {
            map.put("uid", SpUtil.getUserId());
            //登录的是facebook账户
            if (LoginImpl.isFacebook && !TextUtils.isEmpty(SpUtil.getFacebookNickName())) {
                map.put("nikeName", SpUtil.getFacebookNickName());
            }

            // Role info that is not valid JSON is logged and left out, so the page simply receives
            // no roleInfo key.
            String roleInfoStr = SpUtil.getRoleInfo();
            JSONObject roleInfo = null;
            try {
                roleInfo = new JSONObject(roleInfoStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (roleInfo != null) {
                map.put("roleInfo", roleInfo);
            }
        }

        // These fields are added for every page type and overwrite any extraMap entries that use
        // the same keys.
        map.put("token", SpUtil.getSdkToken());
        map.put("appName", AppUtils.getAppName());
        map.put("show_ltd", SpUtil.getLogoShow());
        map.put("language", AppUtils.getLanguage());
        map.put("country", AppUtils.getCountry());

        // The WebView page reads this string back through the "getExtraData" bridge action.
        String extra = JsonUtils.mapToJsonString(map);

        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(TAG_URL, url);
        intent.putExtra(TAG_TYPE, type);
        intent.putExtra(TAG_EXTRA, extra);

        // Starts the screen from the caller activity; results are reported through LoginImpl and
        // PayImpl, not through an activity result.
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looks up the layout by name through the base class, then builds the WebView in initView.
        setContentView(getLayoutId("wan_activity_common"));
        initView();
    }

    /**
     * Reads the type, extras and url from the launching intent. With no url it closes at once,
     * before the WebView is set up.
     */
    private void initView() {
        webType = getIntent().getStringExtra(TAG_TYPE);
        extraData = getIntent().getStringExtra(TAG_EXTRA);
        String url = getIntent().getStringExtra(TAG_URL);
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShort("web url is null!");
            finish();
            return;
        }

        // One bridge object is kept per activity. Its methods read and write this activity's
        // fields, such as userInfo and isError.
        if (androidForJs == null) {
            androidForJs = new AndroidForJs();
        }

        fq_webView = (WebView) findViewById(getResId("wan_webView"));
        WebHelper.init(context, fq_webView);
        fq_webView.setBackgroundColor(Color.parseColor("#00000000"));
        // Exposes the bridge to page script under WebHelper.JsName; script calls into
        // H5GameMutually through that name.
        fq_webView.addJavascriptInterface(androidForJs, WebHelper.JsName);

        fq_webView.setWebViewClient(new WanWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.i(url);

                // Compares against the API base host with its scheme removed, so both http and
                // https URLs match. Only pages from that host arm isError, so load errors on other
                // sites never redirect to the bundled 404 page.
                if (url.contains(Constants.API_BASE
                        .replace("https://", "")
                        .replace("http://", ""))) {
                    isError = true;
                } else {
                    isError = false;
                }

                // The dialog is cancelable by the back key but not by outside taps. Cancelling
                // runs doBack, so dismissing the spinner leaves the page the same way the back
                // button does.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            doBack();
                        }
                    });
                }
                // Shown on every page start and dismissed in onPageFinished or on an API 23+
                // error.
                dialogShow();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older callback is kept for devices below API 23; on newer devices the
                // request-based overload below handles errors.
                super.onReceivedError(view, errorCode, description, failingUrl);
                //在 6.0 以上版本加载h5错误页面, 在下面方法实现
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }

                LogUtil.i(errorCode + " (api < 23) " + description);
                // Clearing isError before loading the 404 asset means the asset load cannot arm
                // another redirect, and the next onPageStarted sets the flag again from its url.
                if (isError) {
                    isError = false;
                    fq_webView.loadUrl("file:///android_asset/page/404.html");
                }
            }

            // Errors from sub-resources are ignored here; only a failing main frame from the API
            // host leads to the 404 page.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.i(error.getErrorCode() + " (api >= 23) " + error.getDescription().toString() + request.isForMainFrame());

                if (isError && request.isForMainFrame()) { // 是否为main frame
                    isError = false;
                    fq_webView.loadUrl("file:///android_asset/page/404.html");
                }
                // Dismissed even for sub-resource errors, so a failed image does not leave the
                // spinner up.
                dialogDismiss();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dialogDismiss();
            }

        });

        // Any file the page offers for download is handed to FileUtils.download, with a toast
        // shown first.
        fq_webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                ToastUtil.showShort("downloading...");
                FileUtils.download(url);
            }
        });

        // Every chooser variant stores its callback and opens the photo album; the picked file is
        // returned later in onActivityResult.
        fq_webView.setWebChromeClient(new WanWebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                choosePhoto();
            }

            @Override
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                choosePhoto();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                choosePhoto();
            }

            // Returning true tells the WebView that this client owns the chooser and will answer
            // filePathCallback itself.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                choosePhoto();
                return true;
            }
        });
        fq_webView.loadUrl(url);
    }


    /**
     * Checks for a destroyed activity so that dismiss is not called on a window that is already
     * gone, such as after finish from a late page callback.
     */
    private void dialogDismiss() {
        if (context == null || context.isDestroyed()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Unlike dismiss, showing is also skipped while the activity is finishing, so no dialog opens
     * on a closing screen.
     */
    private void dialogShow() {
        if (context == null || context.isDestroyed() || context.isFinishing()) {
            return;
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Opens the album through a lazily created PhotoUtils; the pending upload callback stays set
     * until onActivityResult answers it.
     */
    private void choosePhoto() {
        if (photoUtils == null) {
            photoUtils = PhotoUtils.getInstance(context);
        }
        photoUtils.openAlbum();
    }

    /**
     * The page-supplied type is echoed back in the result so the script can tell which flow the
     * reply belongs to.
     */
    private void facebookLogin(String type) {
        final Map<String, Object> map = new HashMap<>(20);
        map.put("type", type);

        // Both outcomes go to the page's facebookLoginResult handler as JSON with result set to 1
        // for success or 0 for failure.
        FacebookSdk.login(this, new FacebookLoginCallback() {
            @Override
            public void onSuccess(String accessToken, String nickName) {
                // On success the map gains userToken, result 1 and, when present, the nickname
                // under "nikeName". A reply might be {"type":"bind","userToken":"…","result":1}.
                map.put("userToken", accessToken);
                map.put("result", 1);
                if (!TextUtils.isEmpty(nickName)) {
                    map.put("nikeName", nickName);
                }
                String json = JsonUtils.mapToJsonString(map);
                LoginImpl.isFacebook = true;
                LogUtil.i("facebook login success====");
                callJsMethod("facebookLoginResult", json);
            }

            @Override
            public void onError(String msg) {
                // A failure reply carries only the type and result 0, and msg is not forwarded.
                map.put("result", 0);
                String json = JsonUtils.mapToJsonString(map);
                callJsMethod("facebookLoginResult", json);
            }
        });
    }


    /**
     * Mirrors facebookLogin, but replies to googleLoginResult and has no nickname.
     */
    private void googleLogin(String type) {
        final Map<String, Object> map = new HashMap<>(20);
        map.put("type", type);

        GoogleLoginHelper.googleLogin(context, new GoogleLoginCallback() {
            @Override
            public void onSuccess(String accessToken) {
                map.put("userToken", accessToken);
                map.put("result", 1);

                String json = JsonUtils.mapToJsonString(map);
                LoginImpl.isFacebook = true;
                LogUtil.i("google login success====");
                callJsMethod("googleLoginResult", json);
            }

            @Override
            public void onError(String msg) {
                map.put("result", 0);
                String json = JsonUtils.mapToJsonString(map);
                callJsMethod("googleLoginResult", json);
            }
        });
    }

    /**
     * Passes every result to the Facebook and Google helpers first, then checks whether it
     * completes a photo pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookSdk.onActivityResult(requestCode, resultCode, data);
        GoogleLoginHelper.onActivityResult(requestCode, resultCode, data);

        try {
            // The Lollipop array callback is preferred when both are set. The picked path becomes
            // a file Uri and the callback is cleared so it is answered only once.
            if (photoUtils != null && photoUtils.isSuccess(requestCode, resultCode, data)) {
                Uri result = Uri.fromFile(new File(photoUtils.getPhotoPath()));
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{result});
                    uploadMessageAboveL = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }

            // A failed or cancelled pick answers any pending callback with null, so the page is
            // not left waiting for a file.
            if (photoUtils != null && !photoUtils.isSuccess(requestCode, resultCode, data)) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
        } catch (Exception e) {
            LogUtil.i("get photo Exception");
        }

        // The base class gets the result last, after the SDK helpers and the photo handling.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Back-key and dialog-cancel handling by page type: the float page just closes and the pay
     * page reports a "cancel" error before closing.
     */
    private void doBack() {
        if (webType.equals(TYPE_FLOAT)) {
            finish();
        } else if (webType.equals(TYPE_LOGIN)) {
            if (TextUtils.isEmpty(userInfo)) {
                LoginImpl.getInstance().loginFailed("cancel");
                finish();
            }
        } else if (webType.equals(TYPE_PAY)) {
            PayImpl.getInstance(context).payError("cancel");
            finish();
        }
    }

    /**
     * The default back handling is replaced, so back never navigates WebView history; it always
     * goes through doBack.
     */
    @Override
    public void onBackPressed() {
        doBack();
    }


    /**
     * H5页面交互绑定的实体类.
     */
    public class AndroidForJs {


        /**
         * Single entry point for page script. WebView runs these calls off the UI thread, which is
         * why closing the activity is posted with runOnUiThread.
         */
        @JavascriptInterface
        public void H5GameMutually(String method, String json) {
            // Unknown method names match no case and are ignored.
            switch (method) {
                //登录页面关闭
                case "closeLoginWindow":
                    loginClose("h5 error..");
                    break;

                //悬浮窗口关闭
                case "closeFloatWindow":
                    closeWebView();
                    break;

                //充值页面关闭
                case "closePayWindow":
                    closeWebView();
                    break;

                //登录成功
                case "loginSuccess":
                    // Only stored here; success is reported to LoginImpl when the login window is
                    // closed, or back is ignored on the login page.
                    userInfo = json;
                    break;

                case "screenshot":
                    screenshot(json);
                    break;

                case "facebookLogin":
                    // Only the "type" field is read from the JSON and echoed back in the login
                    // reply.
                    facebookLogin(JsonUtils.getStringValue(json, "type"));
                    break;

                case "googleLogin":
                    googleLogin(JsonUtils.getStringValue(json, "type"));
                    break;

                case "copy":
                    String content = JsonUtils.getStringValue(json, "content");
                    LogUtil.i(content);
                    copy(content);
                    break;

                case "otherSdkLoginError":
                    FacebookSdk.logout();
                    GoogleLoginHelper.signOut();
                    break;

                case "switchUser":
                    logout();
                    break;

                // The page supplies both the order id and the product id; PayImpl runs the Google
                // purchase from them.
                case "googlePay":
                    String productId = JsonUtils.getStringValue(json, "productId");
                    String orderId = JsonUtils.getStringValue(json, "orderId");
                    PayImpl.getInstance(context).googlePay(orderId, productId);
                    break;

                // Success goes to PayImpl first, whatever the JSON holds; the analytics event is
                // then logged only when an amount is present.
                case "paySuccess":
                    LogUtil.i("web paySuccess...");
                    PayImpl.getInstance(context).paySuccess();

                    String amount = JsonUtils.getStringValue(json, "amount");
                    String realOrder = JsonUtils.getStringValue(json, "orderId");
                    String currencyCode = JsonUtils.getStringValue(json, "currencyCode");
                    if (!TextUtils.isEmpty(amount)) {
                        EventCountUtil.paySuccess(amount, currencyCode, realOrder, "web");
                        LogUtil.i("counted :" + realOrder + "  currencyCode:" + currencyCode + "  amount：" + amount);
                    } else {
                        LogUtil.i("web paySuccess: amount is null");
                    }
                    break;

                // Marks the session token invalid in LoginImpl and closes this page.
                case "tokenInvaild":
                    LoginImpl.getInstance().setTokenInvalid();
                    WebActivity.this.finish();
                    break;

                // Returns the JSON built by openWebActivity through the page's getExtraData
                // handler.
                case "getExtraData":
                    callJsMethod("getExtraData", extraData);
                    break;

                // Clears isError so a further error does not reload the 404 page while the
                // activity closes.
                case "closeErrorPage":
                    isError = false;
                    WebActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            WebActivity.this.finish();
                        }
                    });
                    break;

                // Opens the share screen from the page's "msg" and "url" fields, passing the
                // WebView along.
                case "facebookShare":
                    String msg = JsonUtils.getStringValue(json, "msg");
                    String imgUrl = JsonUtils.getStringValue(json, "url");
                    FacebookShareActivity.openFacebookShareView(context, fq_webView, msg, imgUrl);
                    break;

                // showChooseLogin and chooseLogin only record analytics; the login itself happens
                // in the page or through the facebookLogin and googleLogin actions.
                case "showChooseLogin":
                    EventCountUtil.openLoginPage();
                    break;
                case "chooseLogin":
                    String loginType = JsonUtils.getStringValue(json, "type");
                    LogUtil.i("********* login choose type : " + loginType + " *********");
                    if ("quick".equals(loginType)) {
                        EventCountUtil.fastLoginClick();
                    } else if ("account".equals(loginType)) {
                        EventCountUtil.accountLoginClick();
                    } else if ("facebook".equals(loginType)) {
                        EventCountUtil.fbLoginClick();
                    }
                    break;
            }
        }

        //关闭登录页面
        public void loginClose(String msg) {
            // Stored login JSON means the page already reported success, so success is sent to
            // LoginImpl; otherwise the given message is reported as failure. The window closes in
            // both cases.
            if (!TextUtils.isEmpty(userInfo)) {
                loginSuccess(userInfo);
            } else {
                LoginImpl.getInstance().loginFailed(msg);
            }
            closeWebView();
        }

        //关闭WebView
        private void closeWebView() {
            // finish is posted to the UI thread because bridge calls arrive on a WebView thread.
            WebActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    WebActivity.this.finish();
                }
            });
        }


        // 登录成功
        private void loginSuccess(String json) {
            // Every field is read as a string from the JSON the page sent with loginSuccess.
            String isNewUser = JsonUtils.getStringValue(json, "isNewUser");
            String uid = JsonUtils.getStringValue(json, "uid");
            String timeStamp = JsonUtils.getStringValue(json, "timestamp");
            String sign = JsonUtils.getStringValue(json, "sign");
            String isShowFloat = JsonUtils.getStringValue(json, "isShowFloat");
            String loginType = JsonUtils.getStringValue(json, "loginType");

            LogUtil.i("isNewUser:" + isNewUser + " \nuid:" + uid + " \ntimeStamp:"
                    + timeStamp + " \nsign:" + sign + " \nisShowFloat:" + isShowFloat + " \nloginType:" + loginType);
            // Registration and per-type success events are counted only for new users ("1");
            // existing users skip to storing the uid.
            if ("1".equals(isNewUser)) {
                EventCountUtil.registerSuccess(uid);
                if (TextUtils.isEmpty(loginType)) {
                    LogUtil.e("no login type...");
                    return;
                }
                LogUtil.i("********* login type : " + loginType + " *********");
                if ("quick".equals(loginType)) {
                    EventCountUtil.fastLoginSuccess();
                } else if ("account".equals(loginType)) {
                    EventCountUtil.accountLoginSuccess();
                } else if ("facebook".equals(loginType)) {
                    EventCountUtil.fbLoginSuccess();
                } else if ("google".equals(loginType)) {
                    EventCountUtil.googleLoginSuccess();
                }
            }

            // The uid is saved for later page launches, which send it as "uid". LoginImpl then
            // receives sign, timestamp and uid, and the float button is shown only when
            // isShowFloat is "1".
            SpUtil.setUserId(uid);
            UserInfo loginUser = new UserInfo();
            loginUser.setSign(sign);
            loginUser.setTimeStamp(timeStamp);
            loginUser.setUid(uid);
            boolean isShow = "1".equals(isShowFloat);
            LoginImpl.getInstance().loginSuccess(loginUser, isShow);
        }

        //截图
        private void screenshot(String json) {
            // With storage permission, the whole screen is captured and saved through FileUtils.
            if (PermissionHelper.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                Bitmap bitmap = ScreenUtils.screenShot(context, false);
                FileUtils.saveImage(bitmap);
            } else {
                // shouldShowRequestPermissionRationale is false on a first request, so the system
                // dialog is shown then; when it is true, only a toast explaining the storage need
                // appears.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(context,
                        "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    PermissionHelper.requestPermission(context, PermissionHelper.REQUEST_WRITE_EXTERNAL_STORAGE, "android.permission.WRITE_EXTERNAL_STORAGE");

                } else {
                    ToastUtil.showShort(context.getString(ResourceUtil.getResStr("wan_toast_permission_storage")));
                }
            }
        }

        //退出或切换账号
        private void logout() {
            // Reached from the page's switchUser action. This page stays open, and what follows
            // depends on LoginImpl.
            LoginImpl.getInstance().logout();
        }
    }
}
