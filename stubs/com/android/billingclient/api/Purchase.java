/* Stand-in for Google Play Billing's Purchase (stubs/): billing is a service that is not rebuilt here. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One purchase as the store reports it: its JSON and the store's signature of that JSON.
 * JSON fields: "orderId", "packageName", "productId", "purchaseTime", "purchaseState",
 * "purchaseToken", "developerPayload", "acknowledged". Missing text fields read as "".
 */
public class Purchase {

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    /** Throws IllegalArgumentException when originalJson is not a JSON object. */
    public Purchase(String originalJson, String signature) {
        // The real Purchase constructor throws the checked JSONException for bad JSON; this stub
        // throws IllegalArgumentException instead.
        this.originalJson = originalJson;
        this.signature = signature;
        try {
            this.json = new JSONObject(originalJson);
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("purchase JSON is not a JSON object: " + originalJson, e);
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /** The purchased item's id ("productId"). */
    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    /** "" until the purchase is acknowledged with a payload. */
    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    /** The answer of BillingClient.queryPurchases: a result and the purchases found. */
    public static class PurchasesResult {

        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
