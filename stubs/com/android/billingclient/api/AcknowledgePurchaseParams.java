/* Stand-in for Google Play Billing's AcknowledgePurchaseParams (stubs/): billing is a service that is not rebuilt here. */
package com.android.billingclient.api;

/** Which purchase (by token) to acknowledge, and the developer payload to bind to it. */
public final class AcknowledgePurchaseParams {

    private final String developerPayload;
    private final String purchaseToken;

    private AcknowledgePurchaseParams(String developerPayload, String purchaseToken) {
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class Builder {

        private String developerPayload;
        private String purchaseToken;

        private Builder() {
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds with no purchase token; Play Billing throws IllegalArgumentException then.
         */
        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(developerPayload, purchaseToken);
        }
    }
}
