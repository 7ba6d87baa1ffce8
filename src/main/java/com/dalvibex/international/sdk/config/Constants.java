package com.dalvibex.international.sdk.config;

/**
 * SDK constants. API_BASE comes from the game's settings (apiBase in wan_config.properties).
 */
public class Constants {

    public static final String SDK_TAG = "wan";

    public static final String SDK_VERSION = "1.0.0";

    /**
     * Read once when this class loads, so the context must already be set. This is null when
     * apiBase is absent.
     */
    public static final String API_BASE = ConfigUtil.instance().getApiBase();
}
