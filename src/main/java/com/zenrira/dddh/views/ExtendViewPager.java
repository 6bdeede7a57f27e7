/*
 * Passes touch events to ViewPager unchanged but catches the IllegalArgumentException it can raise
 * during multi-finger gestures, answering false for that event instead of crashing.
 */
package com.zenrira.dddh.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看图用的 ViewPager: 多指缩放时 ViewPager 会抛 pointerIndex out of range, 这里吞掉.
 */
public class ExtendViewPager extends ViewPager {

    public ExtendViewPager(Context context) {
        super(context);
    }

    public ExtendViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The failed event is dropped: it is neither intercepted nor handled, and later events
            // go to ViewPager again as usual.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
