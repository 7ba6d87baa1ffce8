/*
 * Receives a Google login's access token, or an error message.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

public interface GoogleLoginCallback {

    void onSuccess(String accessToken);

    void onError(String msg);
}
