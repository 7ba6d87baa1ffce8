/*
 * Reports the SDK init result: onSuccess, or onError with a message.
 */
package com.dalvibex.international.sdk.callback;

public interface InitCallback {

    void onSuccess();

    void onError(String errorMsg);
}
