/*
 * Single-method callback for a finished exit; unlike the others it has no error method.
 */
package com.dalvibex.international.sdk.callback;

public interface ExitCallback {

    void onSuccess();
}
