/*
 * Receives login success with the user, a login error message, and logout.
 */
package com.dalvibex.international.sdk.callback;

import com.dalvibex.international.sdk.bean.UserInfo;

public interface UserCallback {

    void onLoginSuccess(UserInfo userInfo);

    void onLoginError(String errorMsg);

    void onLogout();
}
