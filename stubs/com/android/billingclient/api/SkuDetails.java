/* Stand-in for Google Play Billing's SkuDetails (stubs/): billing is a service that is not rebuilt here. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's store listing as JSON: "productId", "type", "price" (formatted, e.g. "$0.99"),
 * "price_amount_micros", "price_currency_code", "title".
 */
public class SkuDetails {

    private final String originalJson;
    private final JSONObject json;

    /** Throws IllegalArgumentException when originalJson is not a JSON object. */
    public SkuDetails(String originalJson) {
        // The real SkuDetails constructor throws JSONException; this stub throws
        // IllegalArgumentException.
        this.originalJson = originalJson;
        try {
            this.json = new JSONObject(originalJson);
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("sku details JSON is not a JSON object: " + originalJson, e);
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
