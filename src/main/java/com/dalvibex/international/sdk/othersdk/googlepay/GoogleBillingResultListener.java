/*
 * Generic billing result: success carries a typed value, error a numeric response code and a debug
 * message.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

public interface GoogleBillingResultListener<T> {

    void success(T t);

    void error(int responseCode, String debugMessage);
}
