/*
 * Holds one process-wide Context, set through init and read through getContext; it stays null
 * until init gets a non-null context.
 */
package com.zenrira.dddh.photo.util;

import android.content.Context;

/**
 * Keeps the application context for the album classes (ImageItem reads pictures through its
 * ContentResolver).
 */
public class Res {
    private static Context context;

    public static void init(Context ctx) {
        if (ctx != null) {
            // Falls back to ctx itself when getApplicationContext returns null.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }
}
