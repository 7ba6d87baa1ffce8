/*
 * Lazily creates a singleton that reads an optional JSON asset whole into json. An absent file or
 * invalid JSON leaves json null and logs only at info level.
 */
package com.dalvibex.international.sdk.config;

import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A channel build's override of the game's settings, read from the optional
 * assets/wan_meta_config.json; getJson() is null when the file is absent.
 */
public class MetaConfig {

    private static final String META_FILE = "wan_meta_config.json";
    private static MetaConfig instance;
    private JSONObject json;

    private MetaConfig() {
        try {
            InputStream in = AppUtils.getContext().getAssets().open(META_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // Reads in 1024-byte chunks and decodes the bytes as UTF-8 once at the end.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            json = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            LogUtil.i("no " + META_FILE);
        }
    }

    public static MetaConfig instance() {
        if (instance == null) {
            synchronized (MetaConfig.class) {
                if (instance == null) {
                    instance = new MetaConfig();
                }
            }
        }
        return instance;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getString(String key) {
        // Returns null when the file or the key is missing; otherwise it returns the value as
        // text, e.g. the number 3 comes back as "3".
        return json == null || !json.has(key) ? null : json.optString(key);
    }
}
