package com.dalvibex.international.sdk.othersdk.facebook;

public interface FacebookLoginCallback {

    void onSuccess(String accessToken, String nikeName);

    void onError(String msg);
}
