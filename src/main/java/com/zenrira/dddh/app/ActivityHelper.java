/*
 * Hides the soft keyboard for an activity's window. It uses the focused view's window token, or
 * the decor view's token when nothing holds focus, and does nothing for a null activity or a
 * missing input service.
 */
package com.zenrira.dddh.app;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 界面小工具.
 */
public class ActivityHelper {

    private ActivityHelper() {
    }

    /**
     * 收起软键盘.
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
