/* Stand-in for Google Play Billing's SkuDetailsResponseListener (stubs/): billing is a service that is not rebuilt here. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
