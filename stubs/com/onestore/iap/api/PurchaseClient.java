/* Stand-in for ONE store IAP's PurchaseClient (stubs/): billing is a service that is not rebuilt here. */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * A ONE store that answers at once, on the calling thread; only a paid purchase waits for its
 * payment screen.
 *
 * Every purchase is answered "user canceled" unless a test has called setPaidForTesting(true).
 * A paid purchase starts the payment screen: activity.startActivityForResult(intent, requestCode)
 * with an intent of action ACTION_PURCHASE whose extras EXTRA_PURCHASE_DATA and
 * EXTRA_PURCHASE_SIGNATURE hold the purchase. The run completes it by delivering RESULT_OK with
 * that started intent itself as the result data: the game forwards the result to
 * handlePurchaseData(data), which keeps the purchase and answers the flow's listener.
 *
 * Kept purchases live in this class (process-wide, like a store account, shared by all clients)
 * until consumed. Signatures are Base64(SHA-256(purchase JSON)); the public key is not used.
 */
public class PurchaseClient {

    /** Action of the payment screen intent started for a paid purchase. */
    public static final String ACTION_PURCHASE = "com.onestore.stub.PURCHASE";
    /** Intent extra (String): the purchase JSON; read by handlePurchaseData. */
    public static final String EXTRA_PURCHASE_DATA = "com.onestore.stub.extra.PURCHASE_DATA";
    /** Intent extra (String): the purchase signature; read by handlePurchaseData. */
    public static final String EXTRA_PURCHASE_SIGNATURE = "com.onestore.stub.extra.PURCHASE_SIGNATURE";

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();

        void onError(IapResult result);
    }

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ConsumeListener {
        void onSuccess(PurchaseData purchaseData);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();

        void onError(IapResult result);
    }

    public interface BillingSupportedListener {
        void onSuccess();

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    /** A kept (unconsumed) purchase and its product type. */
    private static final class Kept {
        final PurchaseData purchaseData;
        final String productType;

        Kept(PurchaseData purchaseData, String productType) {
            this.purchaseData = purchaseData;
            this.productType = productType;
        }
    }

    /** Test switch: false (the default) means every purchase is canceled by the user. */
    private static boolean paidForTesting;
    /** Kept purchases: purchase token -> purchase, oldest first. */
    private static final Map<String, Kept> keptPurchases = new LinkedHashMap<>();
    private static final Random random = new Random();

    private final Context context;

    /** The paid flow waiting for its payment screen's result, or null. */
    private PurchaseFlowListener pendingListener;
    private PurchaseData pendingPurchase;
    private String pendingProductType;

    /** base64PublicKey is accepted and not used: signatures here need no key. */
    public PurchaseClient(Context context, String base64PublicKey) {
        this.context = context;
    }

    // ---- Test switches (only tests call these) ----

    /** Makes launchPurchaseFlowAsync pay (true) or be canceled by the user (false, the default). */
    public static synchronized void setPaidForTesting(boolean paid) {
        paidForTesting = paid;
    }

    /** Forgets the kept purchases and turns the paid switch off. */
    public static synchronized void resetForTesting() {
        keptPurchases.clear();
        paidForTesting = false;
    }

    // ---- Store calls ----

    /** Always connects: answers onConnected(). */
    public void connect(ServiceConnectionListener listener) {
        listener.onConnected();
    }

    /** Drops a pending purchase flow without answering it; kept purchases stay with the store. */
    public void terminate() {
        clearPending();
    }

    /** Answers onSuccess with the kept purchases of productType (an empty list when none). */
    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        listener.onSuccess(keptPurchasesOf(productType), productType);
    }

    /**
     * Unpaid: answers onError(RESULT_USER_CANCELED) at once. Paid: makes a new purchase and starts
     * the payment screen (see the class comment); the listener is answered by handlePurchaseData.
     * A new flow replaces one still pending, whose listener is then never answered.
     */
    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String developerPayload,
                                        String gameUserId, boolean promotionApplicable,
                                        PurchaseFlowListener listener) {
        if (!isPaid()) {
            listener.onError(new IapResult(IapResult.RESULT_USER_CANCELED, "user canceled"));
            return;
        }
        // productName, gameUserId and promotionApplicable go unused here, while the ONE store
        // client passes them to its payment screen.
        String json = newPurchaseJson(productId, developerPayload);
        String signature = sign(json);
        pendingListener = listener;
        pendingPurchase = new PurchaseData(json, signature);
        pendingProductType = productType;

        Intent intent = new Intent(ACTION_PURCHASE);
        intent.putExtra(EXTRA_PURCHASE_DATA, json);
        intent.putExtra(EXTRA_PURCHASE_SIGNATURE, signature);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            clearPending();
            listener.onError(new IapResult(IapResult.RESULT_ERROR, "ONE store payment screen not found"));
        }
    }

    /**
     * Reads the purchase from the payment screen's result data. When it is the pending flow's
     * purchase: keeps it (unconsumed), answers the flow's onSuccess and returns true. Returns false
     * and answers nothing when no flow is pending or data carries no such purchase.
     */
    public boolean handlePurchaseData(Intent data) {
        if (pendingListener == null || data == null) {
            return false;
        }
        String json = data.getStringExtra(EXTRA_PURCHASE_DATA);
        String signature = data.getStringExtra(EXTRA_PURCHASE_SIGNATURE);
        if (json == null || signature == null) {
            return false;
        }
        PurchaseData purchaseData;
        try {
            purchaseData = new PurchaseData(json, signature);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Only the purchase id is matched, while the ONE store client also verifies the signature
        // with the public key.
        if (!purchaseData.getPurchaseId().equals(pendingPurchase.getPurchaseId())) {
            return false;
        }
        PurchaseFlowListener listener = pendingListener;
        keep(purchaseData, pendingProductType);
        clearPending();
        listener.onSuccess(purchaseData);
        return true;
    }

    /** Kept purchase: forgets it and answers onSuccess. Unknown: onError(RESULT_ITEM_NOT_OWNED). */
    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        if (purchaseData != null && removeKept(purchaseData.getPurchaseToken())) {
            listener.onSuccess(purchaseData);
        } else {
            listener.onError(new IapResult(IapResult.RESULT_ITEM_NOT_OWNED, "item not owned"));
        }
    }

    /** Billing is always supported: answers onSuccess(). */
    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        listener.onSuccess();
    }

    // ---- Helpers ----

    private void clearPending() {
        pendingListener = null;
        pendingPurchase = null;
        pendingProductType = null;
    }

    private String newPurchaseJson(String productId, String developerPayload) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("orderId", "ONESTORE." + randomDigits(16));
        fields.put("packageName", context == null ? "" : context.getPackageName());
        fields.put("productId", productId == null ? "" : productId);
        fields.put("purchaseTime", System.currentTimeMillis());
        fields.put("purchaseId", randomDigits(20));
        fields.put("purchaseToken", UUID.randomUUID().toString());
        fields.put("developerPayload", developerPayload == null ? "" : developerPayload);
        fields.put("purchaseState", 0); // 0 = purchased
        return new JSONObject(fields).toString();
    }

    private static synchronized String randomDigits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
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

    private static synchronized void keep(PurchaseData purchaseData, String productType) {
        keptPurchases.put(purchaseData.getPurchaseToken(), new Kept(purchaseData, productType));
    }

    private static synchronized boolean removeKept(String purchaseToken) {
        return purchaseToken != null && keptPurchases.remove(purchaseToken) != null;
    }

    private static synchronized List<PurchaseData> keptPurchasesOf(String productType) {
        List<PurchaseData> list = new ArrayList<>();
        for (Kept kept : keptPurchases.values()) {
            if (kept.productType != null && kept.productType.equals(productType)) {
                list.add(kept.purchaseData);
            }
        }
        return list;
    }
}
