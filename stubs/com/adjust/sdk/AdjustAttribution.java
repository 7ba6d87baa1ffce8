/* Stand-in for the Adjust SDK's AdjustAttribution (stubs/): the real SDK is an attribution service that can't be had here. */
package com.adjust.sdk;

/** Where an install came from. The stand-in only ever reports organic installs. */
public class AdjustAttribution {

    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;

    @Override
    public String toString() {
        return "AdjustAttribution{trackerToken=" + trackerToken + ", trackerName=" + trackerName
                + ", network=" + network + ", campaign=" + campaign + "}";
    }
}
