/*
 * Receives a Facebook login's access token and nickname, or an error message.
 */
package com.dalvibex.international.sdk.othersdk.facebook;

public interface FacebookLoginCallback {

    void onSuccess(String accessToken, String nickName);

    void onError(String msg);
}
