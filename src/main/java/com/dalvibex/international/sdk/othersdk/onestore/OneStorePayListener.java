/*
 * Receives the OneStore purchase data a payment produced, or an error message.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

import com.onestore.iap.api.PurchaseData;

import java.util.List;

public interface OneStorePayListener {

    void onSuccess(List<PurchaseData> purchaseDataList);

    void onError(String msg);
}
