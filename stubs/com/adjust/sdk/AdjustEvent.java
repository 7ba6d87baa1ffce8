/* Stand-in for the Adjust SDK's AdjustEvent (stubs/): the real SDK is an attribution service that can't be had here. */
package com.adjust.sdk;

import java.util.Map;
import java.util.TreeMap;

/** One event to track: its token, optional revenue and order id, and callback parameters. */
public class AdjustEvent {

    final String eventToken;
    Double revenue;
    String currency;
    String orderId;
    final Map<String, String> callbackParameters = new TreeMap<>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /** A parameter added again under the same key replaces the earlier value. */
    public void addCallbackParameter(String key, String value) {
        // A null key is kept as "null"; Adjust drops it.
        callbackParameters.put(String.valueOf(key), value);
    }
}
