/*
 * Keeps one Toast built on the application context and reuses it by swapping its text, so rapid
 * calls replace the visible message instead of queueing new ones.
 */
package com.zenrira.dddh.views;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局只用一个 Toast, 新消息替换旧的.
 */
public class SingleToast {

    private static Toast toast;
    private static Context toastContext;

    private SingleToast() {
    }

    public static void showToast(Context context, String text) {
        // The application context avoids keeping an Activity alive through the static field.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (toast == null || toastContext != app) {
            toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
            toastContext = app;
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
