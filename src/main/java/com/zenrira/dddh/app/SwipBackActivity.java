/*
 * Activity base that closes the screen with an edge swipe, handled in dispatchTouchEvent before
 * any child sees the touch. A down within 40dp of the screen's left edge starts tracking. A move
 * rightward past the touch slop and more horizontal than vertical becomes a swipe: children get a
 * cancel, the content view follows the finger, and on release the activity either finishes or
 * animates back. Each down resets the state.
 */
package com.zenrira.dddh.app;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 可右滑关闭的界面: 从屏幕左边缘向右滑过三分之一宽度即 finish.
 */
public class SwipBackActivity extends BaseActivity {

    private static final int EDGE_DP = 40;       // 左边缘触发宽度

    private boolean tracking;   // 按下点在左边缘
    private boolean swiping;    // 已认定为右滑
    /**
     * Raw screen coordinates of the down, so the edge test is against the physical screen edge,
     * not against this view.
     */
    private float downX;
    private float downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = findViewById(android.R.id.content);
        float density = getResources().getDisplayMetrics().density;
        int slop = ViewConfiguration.get(this).getScaledTouchSlop();

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                // Example: at density 3 the edge strip is 120px, so a down at rawX 100 is tracked
                // and one at 150 is not.
                tracking = downX <= EDGE_DP * density;
                swiping = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    break;
                }
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (!swiping) {
                    // A mostly vertical move past the slop ends tracking for the rest of this
                    // gesture, so vertical scrolling in children keeps working.
                    if (dx > slop && dx > Math.abs(dy)) {
                        swiping = true;
                        // 子视图不再接收这次手势
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // The cancel goes to super, not to this method, so it reaches the children
                        // without running the swipe logic again.
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(dy) > slop) {
                        tracking = false;
                    }
                }
                if (swiping) {
                    if (content != null) {
                        // A move left of the start point is clamped to 0, so the content never
                        // slides past its left edge.
                        content.setTranslationX(Math.max(0, dx));
                    }
                    // Returning without calling super keeps the rest of the gesture away from the
                    // children.
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    float moved = ev.getRawX() - downX;
                    int width = content != null && content.getWidth() > 0
                            ? content.getWidth() : getResources().getDisplayMetrics().widthPixels;
                    tracking = false;
                    swiping = false;
                    // Example: a width of 1080 needs more than 360px of travel on a real up; a
                    // cancel always springs back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && moved > width / 3f) {
                        finish();
                    } else if (content != null) {
                        content.animate().translationX(0).setDuration(200).start();
                    }
                    return true;
                }
                // A gesture that never became a swipe passes to the children unchanged.
                tracking = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
