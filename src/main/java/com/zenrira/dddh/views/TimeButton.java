/*
 * A Button that counts down whole seconds. start() disables it and shows the remaining seconds
 * followed by textAfter, and a posted Runnable decrements the count once a second. At zero,
 * finishCount restores textBefore and re-enables the button. The pending tick is removed on
 * restart, finish and detach, so only one countdown ever runs.
 */
package com.zenrira.dddh.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 倒计时按钮: start() 后显示 "剩余秒数 + textAfter" 且不可点, 结束后显示 textBefore 并恢复可点.
 */
public class TimeButton extends Button {

    private String textAfter = "";
    private String textBefore = "";
    /**
     * The length is in milliseconds; the default is 60 seconds.
     */
    private long length = 60 * 1000;
    private long secondsLeft;
    private boolean counting;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                finishCount();
            } else {
                // Example: a length of 3000 shows 3, then 2 after one second, then 1, and
                // textBefore after three seconds.
                setText(secondsLeft + textAfter);
                postDelayed(this, 1000);
            }
        }
    };

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeButton setTextAfter(String textAfter) {
        this.textAfter = textAfter == null ? "" : textAfter;
        return this;
    }

    public TimeButton setTextBefore(String textBefore) {
        this.textBefore = textBefore == null ? "" : textBefore;
        if (!counting) {
            setText(this.textBefore);
        }
        return this;
    }

    public TimeButton setLength(long length) {
        this.length = length;
        return this;
    }

    /**
     * 开始倒计时.
     */
    public void start() {
        // Restarting first drops any pending tick, so two countdowns never interleave.
        removeCallbacks(tick);
        // Integer division drops partial seconds: 2500 ms counts 2, and anything under 1000
        // finishes at once.
        secondsLeft = length / 1000;
        if (secondsLeft <= 0) {
            finishCount();
            return;
        }
        counting = true;
        setEnabled(false);
        setClickable(false);
        setText(secondsLeft + textAfter);
        postDelayed(tick, 1000);
    }

    private void finishCount() {
        removeCallbacks(tick);
        counting = false;
        setText(textBefore);
        setEnabled(true);
        setClickable(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
