package com.zenrira.dddh.request;

import org.json.JSONObject;

/**
 * 解析服务器返回的 JSON 字段
 */
public class CommonUtil {

    /** 0 when the object or the key is missing (or the value is not a number). */
    public static int jsonParserInt(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null || !jsonObject.has(key)) {
            return 0;
        }
        return jsonObject.optInt(key, 0);
    }

    /** null when the object or the key is missing; a JSON null reads "null", arrays and objects as JSON text. */
    public static String jsonParserString(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null || !jsonObject.has(key)) {
            return null;
        }
        Object value = jsonObject.opt(key);
        return value == null ? null : String.valueOf(value);
    }
}
