/*
 * Thin Gson wrapper. It shares one Gson instance, which Gson supports across threads.
 */
package com.ralnoro.wlmq.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 与实体互转（Gson）
 */
public class JsonParser {
    private static final Gson gson = new Gson();

    /** null for null, empty or malformed input */
    public static <T> T parseJsonStrToBean(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Non-JSON text, such as an HTML error page, throws JsonSyntaxException, a
            // JsonParseException subtype, and so yields null.
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String parseBeanToJson(Object bean) {
        return gson.toJson(bean);
    }
}
