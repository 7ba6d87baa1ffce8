/* Stand-in for the Adjust SDK's OnAttributionChangedListener (stubs/): the real SDK is an attribution service that can't be had here. */
package com.adjust.sdk;

/** Told when the install's attribution becomes known or changes. */
public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
