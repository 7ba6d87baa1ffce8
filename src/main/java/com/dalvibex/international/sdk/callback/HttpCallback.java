package com.dalvibex.international.sdk.callback;

/**
 * WanRequest answers on the main thread: onHttpStart, then onHttpSuccess or onHttpError, then
 * onHttpEnd.
 */
public abstract class HttpCallback {

    /**
     * Empty by default; override only when start or end matter, such as for a progress view.
     */
    public void onHttpStart() {
    }

    public abstract void onHttpSuccess(String data);

    public abstract void onHttpError(String errorMsg);

    /**
     * Follows both onHttpSuccess and onHttpError.
     */
    public void onHttpEnd() {
    }
}
