/* Stand-in for Google Play Billing's SkuDetailsParams (stubs/): billing is a service that is not rebuilt here. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Which skus, of which type (BillingClient.SkuType), a sku details query asks for. */
public final class SkuDetailsParams {

    private final List<String> skusList;
    private final String type;

    private SkuDetailsParams(List<String> skusList, String type) {
        this.skusList = skusList;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** A copy of the skus given to the builder, or null if none were set. */
    public List<String> getSkusList() {
        return skusList == null ? null : new ArrayList<>(skusList);
    }

    public String getType() {
        return type;
    }

    public static final class Builder {

        private List<String> skusList;
        private String type;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList == null ? null : new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList, type);
        }
    }
}
