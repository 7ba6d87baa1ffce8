/*
 * Receives a OneStore consume's result of generic type, or an error.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

public interface OneStoreConsumeListener<T> {

    void onSuccess(T t);

    void onError(String msg);
}
