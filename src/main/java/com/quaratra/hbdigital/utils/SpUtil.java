package com.quaratra.hbdigital.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaratra.hbdigital.app.MyApplication;

/**
 * Key-value settings in the SharedPreferences file "hbdigital" of the application context.
 * Values are stored as strings.
 */
public class SpUtil {
    private static final String NAME = "hbdigital";

    private static SharedPreferences sp() {
        return MyApplication.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or defaultValue when the key has never been written (or was written null).
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        SharedPreferences sp = sp();
        if (!sp.contains(key)) {
            return defaultValue;
        }
        return (T) sp.getString(key, null);
    }

    /**
     * Stores value.toString(); a null value removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
