/*
 * Runs Google Sign-In from static state. setGoogleServerClientId must be called before
 * googleLogin, or login stops at the client-ID check. googleLogin stores the callback, builds a
 * sign-in client asking for email, ID and an ID token for that server client ID, and starts the
 * sign-in activity. The host activity must forward its onActivityResult here; a matching request
 * code turns the result into the account's ID token or an error message for the stored callback.
 * signOut and revokeAccess use the client from the last login, and destroy clears it.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dalvibex.international.sdk.utils.LogUtil;

public class GoogleLoginHelper {

    // 申请验证后，google位口提供给java后台的登录认证ID
    private static String GOOGLE_SERVER_CLIENT_ID;
    /**
     * Request code that marks the sign-in result in onActivityResult.
     */
    private static final int RC_GET_AUTH_CODE = 9999;

    //认证登录信息
    private static GoogleSignInClient googleSignInClient;
    //google登录回调
    private static GoogleLoginCallback googleLoginCallback;

    public static String getGoogleServerClientId() {
        return GOOGLE_SERVER_CLIENT_ID;
    }

    public static void setGoogleServerClientId(String googleServerClientId) {
        GOOGLE_SERVER_CLIENT_ID = googleServerClientId;
    }


    /********************
     MARK: google 登录
     ********************/
    public static void googleLogin(Activity context, GoogleLoginCallback googleCallback) {

        // These early returns happen before the callback is stored, so the caller is not notified.
        if (context == null) {
            LogUtil.e("google login failed. context is null:");
            return;
        }
        LogUtil.i("google login context: " + context.getPackageName());

        if (TextUtils.isEmpty(GOOGLE_SERVER_CLIENT_ID)) {
            LogUtil.e("google login failed. client ID is null");
            return;
        }

        // Stored before launching so the later onActivityResult can deliver the outcome.
        googleLoginCallback = googleCallback;
        googleSignInClient = GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(GOOGLE_SERVER_CLIENT_ID)
                .build());
        // The result comes back through the activity's onActivityResult, which must call this
        // class's onActivityResult.
        context.startActivityForResult(googleSignInClient.getSignInIntent(), RC_GET_AUTH_CODE);
    }

    /********************
     MARK: 通过回调，直接解析google登录信息
     ********************/
    public static GoogleSignInAccount onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes return null without touching the callback, so a host can forward
        // every result here.
        if (requestCode == RC_GET_AUTH_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed; its text is appended to
                // "Sign-in failed".
                GoogleSignInAccount account = task.getResult(ApiException.class);
                loginSuccess(account);
                return account;
            } catch (ApiException e) {
                loginFailed("Sign-in failed" + e);
                return null;
            }
        }
        return null;
    }

    /********************
     MARK: 账号点击登录
     ********************/
    private static void loginSuccess(GoogleSignInAccount account) {
        if (account == null) {
            loginFailed("account is null");
            return;
        }

        if (googleLoginCallback != null) {
            LogUtil.i("google login success: " + account.getId());
            // Only the ID token reaches the callback; the account ID is just logged.
            googleLoginCallback.onSuccess(account.getIdToken());
        }
    }

    private static void loginFailed(String errorMsg) {
        // With no stored callback, the failure is dropped without logging.
        if (googleLoginCallback != null) {
            LogUtil.i("google login error: " + errorMsg);
            googleLoginCallback.onError(errorMsg);
        }
    }

    /**
     * 用户退出google
     */
    public static void signOut() {
        if (googleSignInClient == null) {
            LogUtil.e("google Sign-out failed. signInClient is null");
            return;
        }

        // The sign-out task is started but its result is not observed.
        googleSignInClient.signOut();
    }

    /**
     * 解除google授权登录
     */
    public void revokeAccess(OnCompleteListener<Void> listener) {
        // Unlike the other members, this is an instance method, though it uses the static client;
        // the listener is not called when no client exists.
        if (googleSignInClient == null) {
            LogUtil.e("google revokeAccess failed. signInClient is null");
            return;
        }
        googleSignInClient.revokeAccess().addOnCompleteListener(listener);
    }

    public static void destroy() {
        // Only the client is cleared; the stored callback and client ID remain.
        googleSignInClient = null;
    }
}
