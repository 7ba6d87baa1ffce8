/* Stand-in for ONE store IAP's PurchaseData (stubs/): billing is a service that is not rebuilt here. */
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its JSON and the store's signature of that JSON.
 * JSON fields: "orderId", "packageName", "productId", "purchaseTime", "purchaseId",
 * "purchaseToken", "developerPayload", "purchaseState". Missing text fields read as "".
 */
public class PurchaseData {

    private final String purchaseData;
    private final String signature;
    private final JSONObject json;

    /** Throws IllegalArgumentException when purchaseDataJson is not a JSON object. */
    public PurchaseData(String purchaseDataJson, String signature) {
        this.purchaseData = purchaseDataJson;
        this.signature = signature;
        try {
            this.json = new JSONObject(purchaseDataJson);
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("purchase JSON is not a JSON object: " + purchaseDataJson, e);
        }
    }

    /** The purchase JSON, as given. */
    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseId() {
        return json.optString("purchaseId");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    @Override
    public String toString() {
        return "PurchaseData: " + purchaseData;
    }
}
