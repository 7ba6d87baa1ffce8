/*
 * Receives a purchase query's result, split into acknowledged and unacknowledged purchases, or an
 * error, or no purchases.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface GoogleQueryListener {

    void onSuccess(List<Purchase> acknowledged, List<Purchase> unAcknowledged);

    void onError(String msg);

    void onNoPurchase();
}
