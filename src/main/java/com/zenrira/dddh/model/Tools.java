/*
 * Shared, synchronized debounce: any two calls from anywhere in the app within 500 ms count as
 * fast.
 */
package com.zenrira.dddh.model;

import android.os.SystemClock;

/**
 * 小工具.
 */
public class Tools {

    private static final long SPAN = 500;   // 两次点击的最短间隔(毫秒)

    private static long lastClickTime = -1;
    private static long lastClickUptime = -1;

    private Tools() {
    }

    /**
     * 距上一次调用不足 500 毫秒时返回 true (连点), 否则记下这次并返回 false.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long uptime = SystemClock.uptimeMillis();
        // 两个时钟都还在间隔内才算连点
        boolean fast = lastClickTime >= 0
                && now - lastClickTime >= 0 && now - lastClickTime < SPAN
                && uptime - lastClickUptime >= 0 && uptime - lastClickUptime < SPAN;
        // A fast call leaves the stamps unchanged, so taps at 0, 300 and 600 ms give false, true,
        // false, with 600 measured from 0.
        if (!fast) {
            lastClickTime = now;
            lastClickUptime = uptime;
        }
        return fast;
    }
}
