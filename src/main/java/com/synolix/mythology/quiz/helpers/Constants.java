/*
 * Keeps one lazily created map of string settings; getValue gives the stored string, or null for
 * any key not put in the constructor.
 */
package com.synolix.mythology.quiz.helpers;

import java.util.HashMap;

public class Constants {
    private static Constants instance;
    private HashMap<String, String> values = new HashMap<String, String>();

    private Constants() {
        // hex colour without "#"
        values.put("nativeAdsTextColor", "FFFFFF");
    }

    public static Constants getInstance() {
        if (instance == null)
            instance = new Constants();
        return instance;
    }

    public String getValue(String key) {
        // Only "nativeAdsTextColor" is stored, so every other key yields null.
        return values.get(key);
    }
}
