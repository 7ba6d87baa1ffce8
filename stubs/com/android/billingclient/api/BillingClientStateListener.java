/* Stand-in for Google Play Billing's BillingClientStateListener (stubs/): billing is a service that is not rebuilt here. */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
