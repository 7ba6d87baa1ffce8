/* Stand-in for Google Play services' GoogleSignIn (stubs/): the real Google sign-in service can't be had here. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Entry point of Google sign-in. The sign-in intent (GoogleSignInClient.getSignInIntent) has the
 * action ACTION_SIGN_IN and carries EXTRA_SERVER_CLIENT_ID (the id token's audience),
 * EXTRA_REQUEST_ID, EXTRA_REQUEST_EMAIL and EXTRA_CALLING_PACKAGE. The result intent given to
 * getSignedInAccountFromIntent succeeds when it carries EXTRA_ACCOUNT_ID and EXTRA_ID_TOKEN
 * (EXTRA_EMAIL optional); anything else, a null intent included (a cancelled sign-in), gives a
 * failed task with ApiException(SIGN_IN_CANCELLED).
 */
public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.stub.SIGN_IN";
    /** Sign-in intent extras. */
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.stub.extra.SERVER_CLIENT_ID";
    public static final String EXTRA_REQUEST_ID = "com.google.stub.extra.REQUEST_ID";
    public static final String EXTRA_REQUEST_EMAIL = "com.google.stub.extra.REQUEST_EMAIL";
    public static final String EXTRA_CALLING_PACKAGE = "com.google.stub.extra.CALLING_PACKAGE";
    /** Result extras. */
    public static final String EXTRA_ACCOUNT_ID = "com.google.stub.extra.ACCOUNT_ID";
    public static final String EXTRA_EMAIL = "com.google.stub.extra.EMAIL";
    public static final String EXTRA_ID_TOKEN = "com.google.stub.extra.ID_TOKEN";

    /** Status code of a sign-in the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        // Unlike Play services, this needs an id token even if none was requested and calls every
        // failure cancelled.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(idToken)) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        return Task.forResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL), idToken));
    }
}
