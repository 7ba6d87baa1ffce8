/*
 * Loads the properties file from assets once, through a lazily created singleton, and answers key
 * lookups with trimmed values. If reading fails, the properties stay empty, so every getter
 * returns null. The first instance() call uses AppUtils.getContext(), so it must come after
 * AppUtils.init, which WanApplication runs first.
 */
package com.dalvibex.international.sdk.config;

import android.text.TextUtils;

import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.io.InputStream;
import java.util.Properties;

/**
 * The game's settings, read once from assets/wan_config.properties (plain key=value).
 */
public class ConfigUtil {

    private static final String CONFIG_FILE = "wan_config.properties";
    private static ConfigUtil instance;
    private final Properties properties = new Properties();

    private ConfigUtil() {
        try {
            // A missing or unreadable file is only logged; the object is still created, with no
            // properties.
            InputStream in = AppUtils.getContext().getAssets().open(CONFIG_FILE);
            properties.load(in);
            in.close();
        } catch (Exception e) {
            LogUtil.e("read " + CONFIG_FILE + " error: " + e.getMessage());
        }
    }

    public static ConfigUtil instance() {
        if (instance == null) {
            synchronized (ConfigUtil.class) {
                if (instance == null) {
                    instance = new ConfigUtil();
                }
            }
        }
        return instance;
    }

    private String getString(String key) {
        String value = properties.getProperty(key);
        // A missing key gives null, not "". Trailing spaces that Properties keeps are trimmed
        // here, e.g. "abc  " becomes "abc".
        return value == null ? null : value.trim();
    }

    public String getChannelKey() {
        return getString("appKey");
    }

    public String getGameId() {
        return getString("packageId");
    }

    public String getChannelId() {
        return getString("channelAdId");
    }

    public String getSdkTag() {
        return getString("sdkTag");
    }

    public String getApiBase() {
        return getString("apiBase");
    }

    public String getAdjustString(String key) {
        return getString(key);
    }

    public boolean getAdjustBoolean(String key) {
        // True only for "true" in any letter case; a missing, empty or other value gives false.
        return !TextUtils.isEmpty(getString(key)) && Boolean.parseBoolean(getString(key));
    }

    public String getAfString(String key) {
        return getString(key);
    }

    public String getAdjustAppToken() {
        return getString("adjustAppToken");
    }

    public String getAdjustSdkSignKey() {
        return getString("adjustSdkSignKey");
    }

    public String getAdjustPayKey() {
        return getString("adjustPayKey");
    }

    public String getAdjustRegisterKey() {
        return getString("adjustRegisterKey");
    }
}
