/*
 * Draws a horizontal track with two circular thumbs that mark a low and a high value between
 * minValue and maxValue. valueToX and xToValue map between values and pixels on a track inset by
 * thumbRadius, so thumbs at either end stay inside the padding. On touch down the nearer thumb is
 * chosen; every later move, up or cancel moves that thumb, clamped so low never passes high. The
 * listener is called only when a value actually changes.
 */
package com.zenrira.dddh.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenrira.dddh.R;

/**
 * 双滑块范围选择条: 布局里用 app:min / app:max 定范围, 拖动两个滑块选出区间.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float min, float max);
    }

    /**
     * These defaults apply when the layout gives no min or max.
     */
    private float minValue = 0;
    private float maxValue = 100;
    private float lowValue;
    private float highValue;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;

    private static final int NONE = 0;
    private static final int LOW = 1;
    private static final int HIGH = 2;
    /**
     * Records which thumb follows the finger; it is NONE between gestures.
     */
    private int dragging = NONE;

    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 3 * density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
            minValue = a.getFloat(R.styleable.RangeSeekBar_min, minValue);
            maxValue = a.getFloat(R.styleable.RangeSeekBar_max, maxValue);
            a.recycle();
        }
        if (maxValue <= minValue) {
            // Without this, valueToX would divide by zero or invert; for example, min 5 and max 5
            // become the range 5..6.
            maxValue = minValue + 1;
        }
        lowValue = minValue;
        highValue = maxValue;
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(lineHeight);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the thumb diameter plus vertical padding, rounded; at density 2 that is
        // 48px plus padding.
        int wantHeight = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom() + 0.5f);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width constraint, the view asks for five thumb diameters.
            width = (int) (thumbRadius * 10);
        }
        setMeasuredDimension(width, resolveSize(wantHeight, heightMeasureSpec));
    }

    private float lineLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float lineRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float valueToX(float value) {
        // Example: min 0, max 100, lineLeft 24 and lineRight 224 put the value 25 at 24 + 0.25 ×
        // 200 = 74.
        return lineLeft() + (value - minValue) / (maxValue - minValue) * (lineRight() - lineLeft());
    }

    private float xToValue(float x) {
        float width = lineRight() - lineLeft();
        // Before layout, or when the view is narrower than two thumbs, the track has no length.
        if (width <= 0) {
            return minValue;
        }
        float ratio = (x - lineLeft()) / width;
        // Clamping pins the value at min or max when the finger goes past either end of the track.
        ratio = Math.max(0, Math.min(1, ratio));
        return minValue + ratio * (maxValue - minValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float lowX = valueToX(lowValue);
        float highX = valueToX(highValue);
        // 整条灰线, 选中段主题色
        linePaint.setColor(Color.parseColor("#dddddd"));
        canvas.drawLine(lineLeft(), cy, lineRight(), cy, linePaint);
        linePaint.setColor(Color.parseColor("#ff5a5f"));
        canvas.drawLine(lowX, cy, highX, cy, linePaint);
        // 滑块: 白底灰边
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(lowX, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(highX, cy, thumbRadius, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(lineHeight / 2);
        thumbPaint.setColor(Color.parseColor("#bbbbbb"));
        canvas.drawCircle(lowX, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(highX, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dLow = Math.abs(x - valueToX(lowValue));
                float dHigh = Math.abs(x - valueToX(highValue));
                // On a tie, which happens when both thumbs coincide, touching left of them picks
                // the low thumb and touching on or right of them picks the high one, so overlapped
                // thumbs can be pulled apart either way.
                if (dLow < dHigh || (dLow == dHigh && x < valueToX(lowValue))) {
                    dragging = LOW;
                } else {
                    dragging = HIGH;
                }
                if (getParent() != null) {
                    // This stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the touch point right away.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != NONE) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != NONE) {
                    moveThumb(x);
                }
                dragging = NONE;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        float value = xToValue(x);
        float oldLow = lowValue;
        float oldHigh = highValue;
        if (dragging == LOW) {
            // Example: with high at 60, a finger at 75 leaves low at 60.
            lowValue = Math.min(value, highValue);
        } else if (dragging == HIGH) {
            highValue = Math.max(value, lowValue);
        }
        // Comparing with the old values keeps the listener from being called on moves that change
        // nothing, such as pushing a thumb against its clamp.
        if (oldLow != lowValue || oldHigh != highValue) {
            invalidate();
            if (listener != null) {
                listener.onRangeChanged(this, lowValue, highValue);
            }
        }
    }
}
