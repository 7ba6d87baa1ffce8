/* Stand-in for Google Play Billing's ConsumeResponseListener (stubs/): billing is a service that is not rebuilt here. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
