package com.quaratra.hbdigital.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson helpers. Bean fields are named as the JSON keys.
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T parseJsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * Parses a JSON array with a TypeToken's type. Not generic: callers cast the result to the
     * list type their token names.
     */
    public static List<?> parseJsonToListint(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
