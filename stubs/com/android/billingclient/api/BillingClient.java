/* Stand-in for Google Play Billing's BillingClient (stubs/): billing is a service that is not rebuilt here. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * A Play store that answers every call at once, on the calling thread.
 *
 * Every purchase is answered "user canceled" unless a test has called setPaidForTesting(true).
 * A paid purchase is kept by this class (process-wide, like a store account, shared by all
 * clients) until it is consumed, so queryPurchases, acknowledgePurchase and consumeAsync work on
 * it. Only in-app items are sold: queryPurchases for another type lists nothing.
 * Signatures are Base64(SHA-256(purchase JSON)); there is no real key.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    private static final long DEFAULT_PRICE_MICROS = 990000L;
    private static final String DEFAULT_CURRENCY = "USD";

    /** Test switch: false (the default) means every purchase is canceled by the user. */
    private static boolean paidForTesting;
    /** Kept (unconsumed) purchases: purchase token -> current purchase JSON, oldest first. */
    private static final Map<String, String> keptPurchases = new LinkedHashMap<>();
    private static final Random random = new Random();

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /** Accepted and ignored: this store has no pending purchases. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // Builds without a listener or enablePendingPurchases. Play Billing's build throws
            // IllegalArgumentException for either.
            return new BillingClient(context, listener);
        }
    }

    // ---- Test switches (only tests call these) ----

    /** Makes launchBillingFlow pay (true) or be canceled by the user (false, the default). */
    public static synchronized void setPaidForTesting(boolean paid) {
        paidForTesting = paid;
    }

    /** Forgets the kept purchases and turns the paid switch off. */
    public static synchronized void resetForTesting() {
        keptPurchases.clear();
        paidForTesting = false;
    }

    // ---- Billing calls ----

    /** Always connects: answers onBillingSetupFinished(OK). */
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    /** Nothing to release; kept purchases stay with the store. */
    public void endConnection() {
    }

    /** Answers OK with one in-app SkuDetails per distinct requested sku. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<String> skus = params.getSkusList();
        if (skus == null || params.getType() == null) {
            listener.onSkuDetailsResponse(result(BillingResponseCode.DEVELOPER_ERROR, "skus list and type are required"), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : new LinkedHashSet<>(skus)) {
            details.add(skuDetailsFor(sku));
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    /**
     * Runs the purchase at once and tells the client's PurchasesUpdatedListener before returning:
     * unpaid -> (USER_CANCELED, null); paid -> a new kept purchase, (OK, [purchase]).
     * Returns OK when the flow ran, DEVELOPER_ERROR (also sent to the listener) without SkuDetails.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen is shown, unlike Play.
        SkuDetails skuDetails = params == null ? null : params.getSkuDetails();
        if (skuDetails == null) {
            BillingResult error = result(BillingResponseCode.DEVELOPER_ERROR, "BillingFlowParams has no SkuDetails");
            notifyPurchasesUpdated(error, null);
            return error;
        }
        if (!isPaid()) {
            notifyPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "user canceled"), null);
            return result(BillingResponseCode.OK, "");
        }
        // A sku that is still kept is sold again as a second purchase. Play answers
        // ITEM_ALREADY_OWNED instead.
        String token = UUID.randomUUID().toString();
        String json = newPurchaseJson(skuDetails.getSku(), token);
        keep(token, json);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(new Purchase(json, sign(json)));
        notifyPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
        return result(BillingResponseCode.OK, "");
    }

    /**
     * For a kept purchase: marks it acknowledged, binds the params' developer payload to it and
     * answers OK. Unknown token: ITEM_NOT_OWNED.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        String payload = params.getDeveloperPayload() == null ? "" : params.getDeveloperPayload();
        boolean found = acknowledgeKept(params.getPurchaseToken(), payload);
        if (found) {
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
        } else {
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "purchase not owned"));
        }
    }

    /** For a kept purchase: forgets it and answers (OK, token). Unknown token: ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        if (removeKept(token)) {
            listener.onConsumeResponse(result(BillingResponseCode.OK, ""), token);
        } else {
            listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "purchase not owned"), token);
        }
    }

    /** Lists the kept (unconsumed) purchases, oldest first, as fresh Purchase objects. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            for (String json : keptJsons()) {
                purchases.add(new Purchase(json, sign(json)));
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), purchases);
    }

    // ---- Helpers ----

    private void notifyPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (purchasesUpdatedListener != null) {
            purchasesUpdatedListener.onPurchasesUpdated(billingResult, purchases);
        }
    }

    private String newPurchaseJson(String sku, String purchaseToken) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("orderId", newOrderId());
        fields.put("packageName", context == null ? "" : context.getPackageName());
        fields.put("productId", sku);
        fields.put("purchaseTime", System.currentTimeMillis());
        fields.put("purchaseState", 0); // 0 = purchased
        fields.put("purchaseToken", purchaseToken);
        fields.put("developerPayload", "");
        fields.put("acknowledged", false);
        return new JSONObject(fields).toString();
    }

    private static synchronized String newOrderId() {
        return String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d",
                random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
    }

    private static SkuDetails skuDetailsFor(String sku) {
        long micros = DEFAULT_PRICE_MICROS;
        String currency = DEFAULT_CURRENCY;
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("productId", sku);
        // Every sku is in-app at 0.99 USD, also when subscriptions were asked for. Play gives each
        // product's own type and price.
        fields.put("type", SkuType.INAPP);
        fields.put("price", formatPrice(micros, currency));
        fields.put("price_amount_micros", micros);
        fields.put("price_currency_code", currency);
        fields.put("title", sku);
        return new SkuDetails(new JSONObject(fields).toString());
    }

    /** For example "$0.99"; falls back to "0.99 XYZ" for a code Java does not know. */
    private static String formatPrice(long micros, String currencyCode) {
        BigDecimal amount = BigDecimal.valueOf(micros).movePointLeft(6);
        try {
            Currency currency = Currency.getInstance(currencyCode);
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(currency);
            format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
            format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
            return format.format(amount);
        } catch (IllegalArgumentException | NullPointerException e) {
            return amount.toPlainString() + " " + currencyCode;
        }
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    /** The stand-in's signature of a purchase JSON: Base64 of its SHA-256. */
    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized boolean isPaid() {
        return paidForTesting;
    }

    private static synchronized void keep(String token, String json) {
        keptPurchases.put(token, json);
    }

    private static synchronized boolean removeKept(String token) {
        return token != null && keptPurchases.remove(token) != null;
    }

    private static synchronized List<String> keptJsons() {
        return new ArrayList<>(keptPurchases.values());
    }

    private static synchronized boolean acknowledgeKept(String token, String developerPayload) {
        String json = token == null ? null : keptPurchases.get(token);
        if (json == null) {
            return false;
        }
        try {
            JSONObject purchase = new JSONObject(json);
            purchase.put("acknowledged", true);
            purchase.put("developerPayload", developerPayload);
            keptPurchases.put(token, purchase.toString());
        } catch (JSONException e) {
            throw new IllegalStateException("kept purchase JSON is broken: " + json, e);
        }
        return true;
    }
}
