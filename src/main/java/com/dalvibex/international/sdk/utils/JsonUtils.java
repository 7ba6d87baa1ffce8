/*
 * Converts between JSON text, Android Bundles and maps for payment and analytics code. getPayData
 * builds the JSON array reported after billing-library purchases, while getStringJSONArray and
 * getPayCountInfo read such arrays back, choosing the id field by PayImpl.getPayType(). JSON
 * errors are printed and swallowed, so callers receive null or a partial result instead of an
 * exception.
 */
package com.dalvibex.international.sdk.utils;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.othersdk.googlepay.GooglePayUtils;
import com.dalvibex.international.sdk.othersdk.onestore.PayOneStoreImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：解析JsonUtils
 */

public class JsonUtils {
    /**
     * 获取字符串 value
     */
    public static String getStringValue(@NonNull String data, @NonNull String key) {
        String value = null;
        try {
            JSONObject jo = new JSONObject(data);
            // getString throws for a missing key, so both a missing key and malformed data give
            // null.
            value = jo.getString(key);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Null in, null out; otherwise one entry per Bundle key with its untyped value, used to pass
     * event parameters to AppsFlyHelper.
     */
    public static Map<String, Object> bundleToMap(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Set<String> keySet = bundle.keySet();
        Map<String, Object> map = new HashMap<>();
        for (String key : keySet) {
            map.put(key, bundle.get(key));
        }
        return map;
    }

    public static String mapToJsonString(@NonNull Map map) {
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    /**
     * 构造支付成功返回字符串
     */
    public static String getPayData(List<Purchase> purchaseList, List<SkuDetails> skuList) {

        // No purchases gives null rather than an empty array; skuList must be non-null whenever
        // purchases exist, since it is walked for each one.
        if (purchaseList == null || purchaseList.size() == 0) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (Purchase purchase : purchaseList) {
                JSONObject dataObj = new JSONObject();
                JSONObject originalJson = new JSONObject(purchase.getOriginalJson());
                // Each element holds the purchase JSON object, its signature, the matching SKU
                // details and SpUtil.getRoleInfo().
                dataObj.put("INAPP_PURCHASE_DATA", originalJson);
                dataObj.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                for (SkuDetails skuDetails : skuList) {
                    // If several SKU entries share the id, the last one overwrites the earlier
                    // ones; with no match the INAPP_ORDER_DETAIL key is absent.
                    if (skuDetails.getSku().equals(purchase.getSku())) {
                        JSONObject skuObj = new JSONObject(skuDetails.getOriginalJson());
                        dataObj.put("INAPP_ORDER_DETAIL", skuObj);
                    }
                }

                dataObj.put("role_info", SpUtil.getRoleInfo());
                jsonArray.put(dataObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    /**
     * 获取StringJSONArray
     * google 取 purchaseToken，其他取 purchase_id
     */
    public static List<String> getStringJSONArray(@NonNull String data) {
        List<String> value = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                // Google payments read purchaseToken and every other type reads purchase_id; a
                // non-object element throws ClassCastException, which this catch does not cover.
                if(PayImpl.getPayType().equals(GooglePayUtils.PAY_TYPE)){
                    value.add(object.getString("purchaseToken"));
                }else {
                    value.add(object.getString("purchase_id"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }


    public static List<Map<String, String>> getPayCountInfo(@NonNull String data) {
        List<Map<String, String>> value = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                Map<String, String> map = new HashMap<>();
                JSONObject object = (JSONObject) array.get(i);
                // The test is the reverse of getStringJSONArray: only OneStore reads purchase_id,
                // and every other type, Google included, reads purchaseToken.
                if(PayImpl.getPayType().equals(PayOneStoreImpl.PAY_TYPE)){
                    map.put("purchase_id", object.getString("purchase_id"));
                }else {
                    map.put("purchaseToken", object.getString("purchaseToken"));
                }
                // amount and currency are required in every element; a missing one ends parsing
                // and returns the maps collected so far.
                map.put("amount", object.getString("amount"));
                map.put("currency", object.getString("currency"));
                value.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }


}
