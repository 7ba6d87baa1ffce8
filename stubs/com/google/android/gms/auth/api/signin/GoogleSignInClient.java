/* Stand-in for Google Play services' GoogleSignInClient (stubs/): the real Google sign-in service can't be had here. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

/**
 * Google sign-in for one activity and set of options. getSignInIntent() describes the sign-in
 * screen (see GoogleSignIn for the action and extras); the caller starts it for result. The
 * stand-in keeps no session, so signing out and revoking only log and succeed.
 */
public class GoogleSignInClient {

    private static final String TAG = "GoogleSignIn";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        intent.putExtra(GoogleSignIn.EXTRA_REQUEST_ID, options.isIdRequested());
        intent.putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.isEmailRequested());
        intent.putExtra(GoogleSignIn.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        return intent;
    }

    public Task<Void> signOut() {
        Log.i(TAG, "signOut");
        return Task.forResult(null);
    }

    public Task<Void> revokeAccess() {
        Log.i(TAG, "revokeAccess");
        return Task.forResult(null);
    }
}
