/*
 * Holds the process-wide switches that decide which third-party SDKs run; init sets them from the
 * sdk tag in ConfigUtil, and the helper classes read them through the getters before initializing.
 */
package com.dalvibex.international.sdk.othersdk;

import com.dalvibex.international.sdk.config.ConfigUtil;

public class SdkManager {

    /**
     * Facebook and Google are on for every tag; init never changes them.
     */
    private static boolean facebookUseable = true;
    private static boolean googleUseable = true;
    private static boolean appsFlyUseable;
    private static boolean naverCafeUseable;
    private static boolean oneStoreUseable;
    private static boolean adjustUseable;

    private static final String FENG_QU = "fqSdk";
    private static final String WAN_DONG = "wdSdk";
    private static final String FENG_QU_KR = "fqKrSdk";

    /**
     * Must run before the helpers' init methods. Flags are only ever set to true, so a second call
     * with another tag adds SDKs rather than replacing them; an unknown tag leaves the four
     * tag-driven flags false.
     */
    public static void init(){
        String sdkTag = ConfigUtil.instance().getSdkTag();
        if(sdkTag.equals(FENG_QU)){
            adjustUseable = true;
        }else if(sdkTag.equals(FENG_QU_KR)){
            oneStoreUseable = true;
            adjustUseable = true;
            naverCafeUseable = true;
        }else if(sdkTag.equals(WAN_DONG)){
            appsFlyUseable = true;
        }
    }

    public static boolean isFacebookUseable() {
        return facebookUseable;
    }

    public static boolean isGoogleUseable() {
        return googleUseable;
    }

    public static boolean isAppsFlyUseable() {
        return appsFlyUseable;
    }

    public static boolean isNaverCafeUseable() {
        return naverCafeUseable;
    }

    public static boolean isOneStoreUseable() {
        return oneStoreUseable;
    }

    public static boolean isAdjustUseable() {
        return adjustUseable;
    }
}
