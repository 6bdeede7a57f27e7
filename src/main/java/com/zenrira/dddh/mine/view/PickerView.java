/*
 * Draws a vertical wheel of strings and lets the user pick one by dragging or tapping. mSelected
 * is the index drawn at the vertical centre, and mOffset shifts every row during a drag. moveBy
 * keeps the offset within half a row by moving the selection. settle reports the chosen string,
 * then animates the offset back to zero. onDraw only reads these two fields, so every change to
 * them is followed by invalidate.
 */
package com.zenrira.dddh.mine.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串滚轮: 选中项大字画在正中, 上下的项越远越小越淡.
 * 上下拖动滚动, 松手后停在最近的一项并回调 onSelect; 点一下某项也选中它.
 * setData 后默认选中第一项, 但不回调 (调用方以"没回调"判断用户还没选).
 */
public class PickerView extends View {
    private static final int TEXT_COLOR = 0xff333333;
    private static final int SELECTED_COLOR = 0xffff4a6c;

    private List<String> mData = new ArrayList<String>();
    private int mSelected;
    // 拖动中内容相对选中位置的偏移(像素), 向下为正
    private float mOffset;

    private float mMaxTextSize;
    private float mMinTextSize;
    /**
     * One row in pixels (40dp); it sets the drag step, the tap-to-row mapping and the wrap_content
     * height.
     */
    private float mItemHeight;

    private Paint mPaint;
    /**
     * mDownY measures the touch slop from the first touch, while mLastY gives the change between
     * events.
     */
    private float mDownY;
    private float mLastY;
    private boolean mMoved;
    private int mTouchSlop;
    /**
     * Kept so a new touch can stop a settle animation that is still running.
     */
    private ValueAnimator mAnimator;

    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics());
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        mItemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setData(List<String> data) {
        // The list is kept by reference, not copied; null becomes an empty list, so drawing and
        // touch then do nothing.
        mData = data == null ? new ArrayList<String>() : data;
        mSelected = 0;
        mOffset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content 时显示 5 行
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Under an AT_MOST spec the five-row height is capped at the parent's limit, and an exact
        // spec wins outright.
        int height = resolveSize((int) (mItemHeight * 5), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Rows needed on each side, plus one spare for the offset: a 200dp view with 40dp rows
        // gives (int) 2.5 + 1 = 3, so i runs from -3 to 3.
        int half = (int) (getHeight() / mItemHeight / 2) + 1;
        for (int i = -half; i <= half; i++) {
            int index = mSelected + i;
            if (index < 0 || index >= mData.size()) {
                continue;
            }
            float y = centerY + i * mItemHeight + mOffset;
            // 离中线越远, 字越小越淡
            float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (getHeight() / 2f));
            // Example at density 1: a row 40px from the centre of a 200px view has scale 1 -
            // 40/100 = 0.6, giving 14 + 8 × 0.6 = 18.8px text and alpha 185; the centre row gets
            // 22px text and alpha 255.
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setColor(i == 0 ? SELECTED_COLOR : TEXT_COLOR);
            // Must follow setColor, which sets alpha from the colour's own alpha byte.
            mPaint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Subtracting the midpoint of top and bottom centres the text on y instead of putting
            // the baseline there.
            float baseline = y - (fm.top + fm.bottom) / 2f;
            canvas.drawText(mData.get(index), centerX, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running settle, so the drag continues from the current offset instead of
                // the animation overwriting it.
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mDownY = event.getY();
                mLastY = event.getY();
                mMoved = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mMoved && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                if (mMoved) {
                    // Only the change since the last event is applied, so the slop distance itself
                    // is never scrolled and the wheel does not jump when a drag starts.
                    moveBy(event.getY() - mLastY);
                }
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    // 点击: 选中点到的那一项
                    int step = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                    int target = Math.max(0, Math.min(mData.size() - 1, mSelected + step));
                    // Adding the jump to the offset keeps the tapped row drawn where it was, so
                    // settle animates it into the centre instead of snapping.
                    mOffset += (target - mSelected) * mItemHeight;
                    mSelected = target;
                }
                settle();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture also settles, so the listener is called with the current
                // item.
                settle();
                return true;
        }
        return super.onTouchEvent(event);
    }

    // 跟手移动, 越过半行就换选中项; 两端不能再拖出去
    private void moveBy(float dy) {
        mOffset += dy;
        // Example with 40px rows: offset 0 and a 30px drag down gives 30 > 20, so the row above
        // becomes selected and the offset becomes -10.
        while (mOffset > mItemHeight / 2 && mSelected > 0) {
            mSelected--;
            mOffset -= mItemHeight;
        }
        while (mOffset < -mItemHeight / 2 && mSelected < mData.size() - 1) {
            mSelected++;
            mOffset += mItemHeight;
        }
        // At the first or last item the loops stop, so these clamps cap the overscroll at half a
        // row.
        float limit = mItemHeight / 2;
        if (mOffset > limit) {
            mOffset = limit;
        }
        if (mOffset < -limit) {
            mOffset = -limit;
        }
        invalidate();
    }

    // 松手: 选中项已定, 立即回调, 再把偏移动画归零
    private void settle() {
        // Fires on every release, even when the selection did not change, and before the animation
        // runs.
        if (mSelectListener != null) {
            mSelectListener.onSelect(mData.get(mSelected));
        }
        // Animates from wherever the drag or tap left the offset to 0 over 200ms, with each frame
        // redrawn through invalidate.
        mAnimator = ValueAnimator.ofFloat(mOffset, 0f);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }
}
