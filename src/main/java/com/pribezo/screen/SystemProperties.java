/*
 * One shared instance resolves the static get method of a hidden platform class by reflection,
 * once, when the class loads. Each lookup then invokes that method with the key.
 */
package com.pribezo.screen;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden android.os.SystemProperties; "" when they can't be
 * read.
 */
public class SystemProperties {

    private static final SystemProperties instance = new SystemProperties();
    private Method getMethod;

    private SystemProperties() {
        try {
            getMethod = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
        } catch (Exception e) {
            // A null method makes every later get return "" without a second lookup.
            getMethod = null;
        }
    }

    public static SystemProperties getInstance() {
        return instance;
    }

    public String get(String key) {
        try {
            return getMethod == null ? "" : (String) getMethod.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
