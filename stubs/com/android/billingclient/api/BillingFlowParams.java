/* Stand-in for Google Play Billing's BillingFlowParams (stubs/): billing is a service that is not rebuilt here. */
package com.android.billingclient.api;

/** What launchBillingFlow buys: the item's SkuDetails, and a developer id the store does not use. */
public final class BillingFlowParams {

    private final String developerId;
    private final SkuDetails skuDetails;

    private BillingFlowParams(String developerId, SkuDetails skuDetails) {
        this.developerId = developerId;
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static final class Builder {

        private String developerId;
        private SkuDetails skuDetails;

        private Builder() {
        }

        public Builder setDeveloperId(String developerId) {
            this.developerId = developerId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(developerId, skuDetails);
        }
    }
}
