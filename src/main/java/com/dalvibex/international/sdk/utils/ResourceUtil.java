package com.dalvibex.international.sdk.utils;

/**
 * Resource ids looked up by name in the app's package, so the SDK's resources work once merged
 * into any game.
 */
public class ResourceUtil {

    private ResourceUtil() {
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getResId(String name) {
        return getId(name, "id");
    }

    public static int getResStr(String name) {
        return getId(name, "string");
    }

    /**
     * getIdentifier gives 0, not an exception, when no resource of that name and type exists.
     */
    private static int getId(String name, String type) {
        return AppUtils.getContext().getResources()
                .getIdentifier(name, type, AppUtils.getContext().getPackageName());
    }
}
