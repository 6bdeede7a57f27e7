/*
 * Turns a string into a grouping label: its first letter in upper case, or a fixed label when it
 * starts with anything else.
 */
package com.zenrira.dddh.city.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PinyinUtils {
    /**
     * For example, beijing gives B and a leading 1 gives 热门, while a leading 0, any other
     * non-letter, or an empty or null input gives 定位.
     */
    public static String getFirstLetter(String pinyin) {
        if (TextUtils.isEmpty(pinyin)) return "定位";
        String c = pinyin.substring(0, 1);
        Pattern p = Pattern.compile("^[A-Za-z]+$");
        if (p.matcher(c).matches()) {
            return c.toUpperCase();
        } else {
            if ("0".equals(c)) {
                return "定位";
            } else if ("1".equals(c)) {
                return "热门";
            } else {
                return "定位";
            }
        }
    }
}
