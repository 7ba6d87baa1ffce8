/*
 * Signals that a OneStore step succeeded, or gives its error message.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

public interface OneStoreTakenListener {

    void onSuccess();

    void onError(String msg);
}
