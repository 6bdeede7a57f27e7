/*
 * Stores one last-refresh string in a private SharedPreferences file and reads it back; the text
 * is kept as given and not parsed.
 */
package com.zenrira.dddh.pullswipelistview.pulltorefresh;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 上次刷新的时间, 存在 SharedPreferences 里, 下拉刷新的头部显示它
 */
public class RefreshTime {
    private static final String PREF_NAME = "refresh_time";
    private static final String KEY_TIME = "refresh_time";

    public static String getRefreshTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // 从未刷新过时为空串
        return sp.getString(KEY_TIME, "");
    }

    public static void setRefreshTime(Context context, String time) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply commits in memory right away and writes to disk in the background, so the call
        // does not wait for the write.
        sp.edit().putString(KEY_TIME, time).apply();
    }
}
