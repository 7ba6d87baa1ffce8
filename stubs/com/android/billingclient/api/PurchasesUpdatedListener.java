/* Stand-in for Google Play Billing's PurchasesUpdatedListener (stubs/): billing is a service that is not rebuilt here. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    /** purchases is null when the result is not OK. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
