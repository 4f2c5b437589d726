package com.dranonex.android.busanbus;

import java.util.HashMap;

/**
 * Process-wide store of the version server's answer. A key the server did not send reads as null.
 */
public class Configuration {
    private static final Configuration instance = new Configuration();
    private final HashMap<String, String> values = new HashMap<String, String>();

    public static Configuration getInstance() {
        return instance;
    }

    public String GetValue(String key) {
        return values.get(key);
    }

    public void SetValue(String key, String value) {
        values.put(key, value);
    }
}
