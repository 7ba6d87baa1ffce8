/* Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (stubs/): billing is a service that is not rebuilt here. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
