/*
 * Receives the user's icon URL as a string, or an error message.
 */
package com.dalvibex.international.sdk.callback;

public interface UserIconCallback {

    void onSuccess(String iconUrl);

    void onError(String errorMsg);
}
