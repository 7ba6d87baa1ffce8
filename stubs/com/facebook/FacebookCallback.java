/* Stand-in for the Facebook SDK's FacebookCallback (stubs/): the real SDK is a sign-in service that can't be had here. */
package com.facebook;

/** Outcome of a login or share started through the Facebook stand-ins. */
public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
