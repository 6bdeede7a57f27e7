/*
 * Reads a server reply: readAll drains a stream into UTF-8 text, and the two parsers pull an int
 * or a String field from a JSONObject, returning 0 or null instead of throwing when the object or
 * the key is absent.
 */
package com.zenrira.dddh.request;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取服务器返回, 解析其 JSON 字段
 */
public class CommonUtil {

    /** 0 when the object or the key is missing (or the value is not a number). */
    public static int jsonParserInt(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null || !jsonObject.has(key)) {
            return 0;
        }
        // optInt also accepts a numeric string such as "3"; any other value falls back to 0.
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

    /** The whole stream as UTF-8 text; closes it. */
    public static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // The bytes are decoded once at the end, so a multibyte character split across two
            // 4096-byte reads still decodes correctly.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
