/* Stand-in for the Facebook SDK's LoginResult (stubs/): the real SDK is a sign-in service that can't be had here. */
package com.facebook.login;

import com.facebook.AccessToken;

/** A successful login: the new access token. */
public class LoginResult {

    /**
     * Unlike the SDK, no getAccessToken() reads this.
     */
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
