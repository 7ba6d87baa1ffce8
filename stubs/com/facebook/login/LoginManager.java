/* Stand-in for the Facebook SDK's LoginManager (stubs/): the real SDK is a sign-in service that can't be had here. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * Facebook login. logInWithReadPermissions starts the login screen with
 * startActivityForResult(intent with action ACTION_LOGIN and EXTRA_PERMISSIONS, LOGIN_REQUEST_CODE).
 * The result comes back through the activity's onActivityResult, which must be forwarded to the
 * CallbackManager given to registerCallback:
 * <ul>
 * <li>RESULT_OK with EXTRA_ACCESS_TOKEN and EXTRA_USER_ID (and optionally EXTRA_USER_NAME and
 * EXTRA_EXPIRES_IN_SECONDS, default 60 days): sets the current AccessToken and Profile, then
 * onSuccess(LoginResult).</li>
 * <li>RESULT_CANCELED: onCancel().</li>
 * <li>RESULT_OK without a token or user id, or any other result code: onError.</li>
 * </ul>
 */
public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 0xFB01;

    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    /** ArrayList&lt;String&gt; of the requested read permissions, on the login intent. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.stub.extra.PERMISSIONS";

    /** Result extras. */
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.stub.extra.ACCESS_TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.stub.extra.USER_ID";
    public static final String EXTRA_USER_NAME = "com.facebook.stub.extra.USER_NAME";
    public static final String EXTRA_EXPIRES_IN_SECONDS = "com.facebook.stub.extra.EXPIRES_IN_SECONDS";

    private static final long DEFAULT_EXPIRES_IN_SECONDS = TimeUnit.DAYS.toSeconds(60);

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        ArrayList<String> requested = new ArrayList<>();
        if (permissions != null) {
            requested.addAll(permissions);
        }
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, requested);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.ResultHandler() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        onLoginResult(resultCode, data, callback);
                    }
                });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            if (callback != null) {
                callback.onError(new FacebookException("Unexpected login result code: " + resultCode));
            }
            return;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onError(new FacebookException("Login result carries no access token or user id"));
            }
            return;
        }
        String userName = data.getStringExtra(EXTRA_USER_NAME);
        long expiresIn = data.getLongExtra(EXTRA_EXPIRES_IN_SECONDS, DEFAULT_EXPIRES_IN_SECONDS);
        long expiresAt = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(expiresIn);

        AccessToken accessToken = new AccessToken(token, userId, expiresAt);
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(userId, userName == null ? "" : userName));
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }
}
