/*
 * A FrameLayout that lets the user drag its first child beyond its scroll limits. Pulling down
 * while the content is at its top starts a refresh; pulling up while it is at its bottom starts a
 * load. Both touch methods share initialDownY, beingDragged and fromBottom. Once the finger passes
 * touchSlop in a direction the content cannot scroll, the child is translated by half the finger's
 * travel. Releasing past triggerDistance sets refreshing, parks the child at refreshOffset and
 * calls the listener with a page index; a shorter release animates the child back. dispatchDraw
 * paints a spinner in the exposed gap, and setRefreshing(false) brings the child back.
 */
package com.zenrira.dddh.swipeRefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 上下拉刷新布局: 内容在顶部时下拉 -> onRefresh(页码), 在底部时上拉 -> onLoad(页码).
 * 第一个子视图为内容 (列表/网格), 拉动时它随手指移动, 露出的空白处画转圈.
 */
public class SwipyRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        /** 下拉刷新, index 为起始页码 */
        void onRefresh(int index);

        /** 上拉加载, index 为下一页页码 */
        void onLoad(int index);
    }

    /**
     * The content moves half as far as the finger.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIM_DURATION = 200;

    private View target;
    private OnRefreshListener listener;
    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.BOTH;

    /**
     * These are page counters: onRefresh resets currentIndex to firstIndex, and each onLoad
     * advances it by one.
     */
    private int firstIndex = 1;
    private int currentIndex = 1;

    private boolean refreshing;
    private boolean fromBottom;       // 当前拉动/转圈在底部
    private boolean beingDragged;
    private float initialDownY;
    private float dragStartY;
    private float offset;             // 内容的位移, 下拉为正, 上拉为负
    private float rotation;
    private ValueAnimator animator;

    private final int touchSlop;
    private final float triggerDistance;   // 手指拉过这个距离松开即触发
    private final float refreshOffset;     // 刷新时内容停住的位移
    /**
     * This caps the translation; with DRAG_RATE 0.5 the finger must travel 240dp to reach it.
     */
    private final float maxOffset;
    private final float spinnerRadius;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The threshold is measured in finger travel, not in offset: 64dp of finger movement
        // equals 32dp of offset.
        triggerDistance = 64 * density;
        refreshOffset = 56 * density;
        maxOffset = 120 * density;
        spinnerRadius = 16 * density;
        circlePaint.setColor(Color.WHITE);
        circlePaint.setShadowLayer(2 * density, 0, density, 0x40000000);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#ff5a5f"));
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * 起始页码: onRefresh 传它, onLoad 从它往后加.
     */
    public void setFirstIndex(int index) {
        firstIndex = index;
        currentIndex = index;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction == null ? SwipyRefreshLayoutDirection.BOTH : direction;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 显示/结束转圈 (不回调监听).
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing == this.refreshing) {
            // The state is already off, but a leftover offset would otherwise keep the content
            // shifted, so it is animated home unless a finger holds it.
            if (!refreshing && !beingDragged && offset != 0) {
                animateOffsetTo(0);
            }
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            if (offset == 0) {
                // An offset of 0 means nothing was pulled, so a programmatic start always shows
                // the spinner at the top; an existing offset keeps the side of the pull.
                fromBottom = false;
            }
            animateOffsetTo(fromBottom ? -refreshOffset : refreshOffset);
        } else if (!beingDragged) {
            animateOffsetTo(0);
        }
        invalidate();
    }

    private void ensureTarget() {
        // The target is found lazily because children are added after construction; once set, it
        // is never reset.
        if (target == null && getChildCount() > 0) {
            target = getChildAt(0);
        }
    }

    // 内容(或其中的列表)还能往该方向滚动
    private static boolean canScroll(View view, int dir) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(dir)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), dir)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canPullDown() {
        return direction != SwipyRefreshLayoutDirection.BOTTOM && !canScroll(target, -1);
    }

    private boolean canPullUp() {
        return direction != SwipyRefreshLayoutDirection.TOP && !canScroll(target, 1);
    }

    // 超过 touchSlop 且内容到头时开始拉动
    private void startDragIfNeeded(float y) {
        float dy = y - initialDownY;
        // Example: touchSlop 8, down at y=100, move to 110 gives dy=10; the drag starts from 108,
        // so the slop itself never moves the content.
        if (dy > touchSlop) {
            if (canPullDown()) {
                beginDrag(false, initialDownY + touchSlop);
            } else {
                initialDownY = y;     // 内容自己在滚, 从这里重新算
            }
        } else if (dy < -touchSlop) {
            if (canPullUp()) {
                beginDrag(true, initialDownY - touchSlop);
            } else {
                initialDownY = y;
            }
        }
    }

    private void beginDrag(boolean bottom, float startY) {
        if (animator != null) {
            // A running settle animation would otherwise fight the finger.
            animator.cancel();
        }
        beingDragged = true;
        fromBottom = bottom;
        dragStartY = startY;
    }

    private boolean acceptsTouch() {
        ensureTarget();
        // While refreshing or without a listener, every event goes to the child, so the content
        // cannot be pulled again until setRefreshing(false).
        return isEnabled() && target != null && !refreshing && listener != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!acceptsTouch()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    startDragIfNeeded(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        // Returning true takes the gesture from the child; the following moves arrive in
        // onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!acceptsTouch()) {
            return false;
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = y;
                beingDragged = false;
                // Returning true on DOWN keeps the rest of the gesture coming here when no child
                // consumed it.
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    startDragIfNeeded(y);
                }
                if (beingDragged) {
                    float distance = pulledDistance(y);
                    // Example: dragStartY 108 and y 300 give a distance of 192, so the content
                    // moves 96px unless maxOffset is smaller.
                    float move = Math.min(distance * DRAG_RATE, maxOffset);
                    setOffset(fromBottom ? -move : move);
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    beingDragged = false;
                    // The trigger compares raw finger travel, not the halved offset.
                    if (pulledDistance(y) >= triggerDistance) {
                        startRefresh();
                    } else {
                        animateOffsetTo(0);
                    }
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    animateOffsetTo(0);
                }
                return true;
        }
        return true;
    }

    // 手指沿拉动方向走过的距离 (往回拉为 0)
    private float pulledDistance(float y) {
        // Example: a bottom pull started at 500 with the finger now at 520 gives -20, which
        // becomes 0, so moving back past the start leaves the content at rest.
        float d = fromBottom ? dragStartY - y : y - dragStartY;
        return Math.max(0, d);
    }

    private void startRefresh() {
        refreshing = true;
        animateOffsetTo(fromBottom ? -refreshOffset : refreshOffset);
        invalidate();
        if (listener != null) {
            if (fromBottom) {
                // With firstIndex 1, successive loads pass 2, then 3; a pull-down passes 1 again.
                currentIndex++;
                listener.onLoad(currentIndex);
            } else {
                currentIndex = firstIndex;
                listener.onRefresh(currentIndex);
            }
        }
    }

    private void setOffset(float value) {
        offset = value;
        ensureTarget();
        if (target != null) {
            target.setTranslationY(offset);
        }
        invalidate();
    }

    private void animateOffsetTo(float to) {
        if (animator != null) {
            animator.cancel();
        }
        // The translation is still applied directly when there is nothing to animate.
        if (offset == to) {
            setOffset(to);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, to);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        final float end = to;
        animator.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also fires after cancel; without this flag a cancelled animation
            // would jump to its old target and override the drag or the newer animation.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    setOffset(end);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // At rest with no refresh, there is nothing to draw over the children.
        if (offset == 0 && !refreshing) {
            return;
        }
        // 转圈画在露出的空白中间
        float gap = Math.abs(offset);
        float cx = getWidth() / 2f;
        // The spinner is centered in the gap: an offset of 56dp from the top gives cy = 28dp, and
        // a bottom pull measures from getHeight() instead.
        float cy = fromBottom ? getHeight() - gap / 2f : gap / 2f;
        canvas.drawCircle(cx, cy, spinnerRadius * 1.25f, circlePaint);
        arcRect.set(cx - spinnerRadius * 0.7f, cy - spinnerRadius * 0.7f,
                cx + spinnerRadius * 0.7f, cy + spinnerRadius * 0.7f);
        float sweep;
        if (refreshing) {
            sweep = 270;
            rotation = (rotation + 12) % 360;
            // Each frame, about every 16 ms, advances the arc by 12°, so one turn takes 30 frames.
            // The loop stops once refreshing is false and offset is back to 0.
            postInvalidateDelayed(16);
        } else {
            // 拉得越多弧越长
            sweep = Math.min(1f, gap / (triggerDistance * DRAG_RATE)) * 270;
            // The start angle follows the gap in pixels, so the arc turns as the content moves.
            rotation = gap;
        }
        canvas.drawArc(arcRect, rotation, sweep, false, arcPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Cancelling stops the update listener from translating a target that is no longer
            // attached.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
