/* Stand-in for the Facebook SDK's AccessToken (stubs/): the real SDK is a sign-in service that can't be had here. */
package com.facebook;

/**
 * A Facebook access token for one user. The process-wide current token is set by the stand-in
 * LoginManager when a login result comes back, and cleared by LoginManager.logOut(). It is kept
 * in memory only.
 */
public final class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final long expiresAtMillis;

    public AccessToken(String token, String userId, long expiresAtMillis) {
        this.token = token;
        this.userId = userId;
        this.expiresAtMillis = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }
}
