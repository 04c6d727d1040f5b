/*
 * Hands out one shared Gson instance, created eagerly with default settings, and wraps its toJson
 * and fromJson calls.
 */
package com.nordavia.ai.lib_common_utils;

import com.google.gson.Gson;

/**
 * 全局共用的 Gson 实例（请求体序列化、本地 JSON 解析）。
 */
public class GsonUtils {

    private static final GsonUtils INSTANCE = new GsonUtils();

    /**
     * Gson instances are thread-safe, so every caller can share this one.
     */
    private final Gson gson = new Gson();

    private GsonUtils() {
    }

    public static GsonUtils getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
