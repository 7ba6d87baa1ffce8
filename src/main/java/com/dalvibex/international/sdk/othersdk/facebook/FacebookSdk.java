/*
 * Wraps the Facebook SDK for login, sharing, app-event logging, and opening a friends page in the
 * SDK's web view. Login and sharing share one lazily created CallbackManager, so the host activity
 * must pass its results into onActivityResult for either callback to fire. Login caches the
 * Facebook profile name in SpUtil and reuses it while the access token is valid. Sharing relies on
 * registerShareListener having set shareDialog before share shows it. Event logging builds a new
 * AppEventsLogger for the app id read from resources on each call.
 */
package com.dalvibex.international.sdk.othersdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONObject;

public class FacebookSdk {
    /**
     * Created on first use by getCallbackManager and then kept; onActivityResult does nothing
     * until it exists.
     */
    private static CallbackManager callbackManager;
    /**
     * Replaced by each registerShareListener call; share creates one only when none exists, and
     * that dialog has no result callback attached.
     */
    private static ShareDialog shareDialog;

    public static CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * Logs a purchase with the order id, uid, pay type and the current time in milliseconds. Any
     * exception is caught and nothing is logged, for example an unknown currency code rejected by
     * Currency.getInstance or a price that does not parse.
     */
    public static void paySuccess(String price, String orderId, String currency, String payType){
        try {
            String appId = AppUtils.getContext().getResources().getString(ResourceUtil.getResStr("facebook_app_id"));
            AppEventsLogger logger = AppEventsLogger.newLogger(AppUtils.getContext(),appId);
            // getPrice turns "1,200.50" into "1200.50". The Float is then widened into a
            // BigDecimal, so float rounding shows up: 4.99 is logged as 4.989999771118164.
            price = getPrice(price);
            String uid = LoginImpl.getInstance().getUid();
            LogUtil.i("facebook count: " + uid+" "+payType+" "+orderId+" "+BigDecimal.valueOf(Float.valueOf(price))+" "+ Currency.getInstance(currency));
            Bundle bundle = new Bundle();
            bundle.putString("order_id", orderId);
            bundle.putString("uid",uid);
            bundle.putString("type", payType);
            bundle.putString("time",String.valueOf(System.currentTimeMillis()));
            logger.logPurchase(BigDecimal.valueOf(Float.valueOf(price)),Currency.getInstance(currency),bundle);
        }catch (Exception e){
            e.getMessage();
        }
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

    public static void registerSuccess(String uid){
        Bundle parameters = new Bundle();
        parameters.putString("fb_registration_method", "Account");
        parameters.putString("uid",uid);
        parameters.putString("time",String.valueOf(System.currentTimeMillis()));
        // Passes through eventCount with a non-null bundle that has no valueToSum, so the plain
        // logEvent path is taken.
        FacebookSdk.eventCount("fb_mobile_complete_registration", parameters);
    }

    public static void eventCount(String eventName, Bundle params) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        String appId = AppUtils.getContext().getResources().getString(ResourceUtil.getResStr("facebook_app_id"));

        if (params != null) {
            // A Double under "valueToSum" is sent as the event value and removed from the bundle,
            // so it is not also sent as a parameter; this changes the caller's bundle. A
            // valueToSum of another type, such as an Integer, stays in the bundle as an ordinary
            // parameter.
            if(params.containsKey("valueToSum") && (params.get("valueToSum") instanceof Double)){
                double valueToSum = params.getDouble("valueToSum");
                params.remove("valueToSum");
                LogUtil.i("valueToSum: " + valueToSum);
                AppEventsLogger.newLogger(AppUtils.getContext(),appId).logEvent(eventName, valueToSum, params);
            }else{
                AppEventsLogger.newLogger(AppUtils.getContext(),appId).logEvent(eventName, params);
            }
        } else {
            AppEventsLogger.newLogger(AppUtils.getContext(),appId).logEvent(eventName);
        }
        LogUtil.i("facebook count event: " + eventName);
    }

    /**
     * Returns the Base64 SHA hash of the last signing certificate, including the trailing newline
     * that Base64.DEFAULT adds, or an empty string if the lookup throws; each hash is also written
     * to Logcat.
     */
    public static String getKeyHash(Activity activity) {
        String keyHash = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // digest() resets the digest, so compute it only once
                String hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("KeyHash:", hash);
                keyHash = hash;
            }
        } catch (Exception e) {
            Log.e("KeyHash:", e.getMessage());
        }
        return keyHash;
    }

    /**
     * Must be called from the host activity's onActivityResult; without it neither the login
     * callback nor the share callback runs.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager == null) {
            return;
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * With a valid token the cached nickname is returned at once, or fetched if none was saved.
     * Otherwise the login dialog is started and the result arrives through the callback manager.
     */
    public static void login(final Activity activity, final FacebookLoginCallback facebookCallback) {
        if (facebookCallback == null) {
            LogUtil.i("Login: param loginCallback id null");
            return;
        }
        if (isLogin()) {
            String nickName = SpUtil.getFacebookNickName();
            if (TextUtils.isEmpty(nickName)) {
                getNickName(facebookCallback);
            } else {
                facebookCallback.onSuccess(AccessToken.getCurrentAccessToken().getToken(), nickName);
            }
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
            // Registering right after launching still works because the login result only arrives
            // later, through onActivityResult.
            LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    getNickName(facebookCallback);
                }

                @Override
                public void onCancel() {
                    facebookCallback.onError("登录取消");
                }

                @Override
                public void onError(FacebookException e) {
                    facebookCallback.onError("登录失败：" + e.toString());
                }
            });

        }
    }

    /**
     * Requests the profile asynchronously. A null response object saves and returns an empty
     * nickname, so the next login, which checks for an empty name, fetches it again.
     */
    private static void getNickName(final FacebookLoginCallback facebookCallback) {
        //创建一个请求
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                String nickName = "";
                if (object != null) {
                    nickName = object.optString("name");
                }
                SpUtil.setFacebookNickName(nickName);
                facebookCallback.onSuccess(AccessToken.getCurrentAccessToken().getToken(), nickName);
            }
        });
        request.executeAsync();
    }

    /**
     * True only for a current, unexpired access token; an expired one sends login back through the
     * login dialog.
     */
    public static boolean isLogin() {
        return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
    }

    public static void logout() {
        if (isLogin()) {
            LoginManager.getInstance().logOut();
            LogUtil.i("logout: facebook");
        }
    }

    /**
     * Every share outcome finishes the given activity; on success the page's facebookShareSuccess
     * JavaScript function is first called with an empty string.
     */
    public static void registerShareListener(final Activity context, final WebView webView) {
        // A new dialog for each share activity, so the share starts from this one and its result
        // comes back here.
        shareDialog = new ShareDialog(context);
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtil.i("onSuccess" + "分享成功>>>>>> ");
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        // Produces "javascript:facebookShareSuccess('')"; it is loaded inside
                        // runOnUiThread because WebView calls must happen on the UI thread.
                        String url = String.format("javascript:%s('%s')", "facebookShareSuccess", "");
                        webView.loadUrl(url);
                    }
                });
                context.finish();
            }

            @Override
            public void onCancel() {
                Log.i("fqSdk", "分享取消");
                context.finish();
            }

            @Override
            public void onError(FacebookException e) {
                Log.i("fqSdk", "分享失败");
                context.finish();
            }
        });
    }

    /**
     * quote is used both as the shared text and as the hashtag, and photoPath is shared as a link
     * URL.
     */
    public static void share(Activity context, String quote, String photoPath) {

        //通过hashtag来关联同一个事件产生的照片或视频
        ShareHashtag hashtag = new ShareHashtag.Builder().setHashtag(quote).build();
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(photoPath))//分享网页链接内容
                .setQuote(quote) //分享的文字部分
                .setShareHashtag(hashtag)
                .build();
        if (shareDialog == null) {
            shareDialog = new ShareDialog(context);
        }
        // Shown through shareDialog, so the callback registered in registerShareListener receives
        // the result.
        if(ShareDialog.canShow(ShareLinkContent.class)){
            shareDialog.show(content);
        }
    }

    /**
     * Does nothing when no friends path is saved. Otherwise the token is joined to the path with
     * "&", e.g. a saved "friends?id=7" gives BASE_URL + "friends?id=7&token=" + the SDK token.
     */
    public static void openFacebookFriendsView(Activity activity) {
        String facebookFriendsUrl = SpUtil.getFacebookFriendsUrl();
        if(TextUtils.isEmpty(facebookFriendsUrl)){
            LogUtil.i("friendsUrl url is null...");
            return;
        }
        String url = Api.BASE_URL + facebookFriendsUrl + "&token=" + SpUtil.getSdkToken();
        WebActivity.openWebFloatView(activity,url);
    }
}
