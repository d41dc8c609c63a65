/*
 * Converts between JSON text and objects through one shared Gson instance, which is thread-safe,
 * so both calls can run at the same time.
 */
package com.dalvatec.utils;

import com.google.gson.Gson;

public class JsonUtils {

    private static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clz) {
        return gson.fromJson(json, clz);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
