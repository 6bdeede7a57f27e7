/*
 * Lays out one list row: the content at full width, with the menu placed just past its right edge,
 * both slid left together by an offset from 0 to the menu width. The list view feeds it touch
 * events through onSwipe. Down records the start, move follows the finger, and up or cancel
 * settles the row open or closed. The open flag changes as soon as settling starts, and the offset
 * catches up through a short animation; closeMenu skips the animation for recycled rows.
 */
package com.zenrira.dddh.pullswipelistview.swipemenulistview;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * 列表的一行: 内容在左, 菜单紧贴在内容右边(屏幕外). 左滑时两者一起左移, 露出菜单.
 * 开/关的状态在松手时立即确定, 位移再用动画过去.
 */
class SwipeMenuLayout extends ViewGroup {
    private static final int ANIM_DURATION = 200;

    private View mContentView;
    private SwipeMenuView mMenuView;
    private int mPosition;
    // 当前左移的距离, 0 到菜单宽度
    private int mOffset;
    /**
     * Set when open or close is chosen, ahead of the animation, so isOpen can be true while the
     * menu is still sliding.
     */
    private boolean mOpen;
    private float mDownX;
    /**
     * Offset at touch down, so a drag on an already open row continues from where the menu stands.
     */
    private int mDownOffset;
    private ValueAnimator mAnimator;

    SwipeMenuLayout(View contentView, SwipeMenuView menuView) {
        super(contentView.getContext());
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContentView = contentView;
        mMenuView = menuView;
        addView(mContentView);
        addView(mMenuView);
    }

    View getContentView() {
        return mContentView;
    }

    void setContentView(View contentView) {
        removeView(mContentView);
        mContentView = contentView;
        addView(mContentView, 0);
    }

    SwipeMenuView getMenuView() {
        return mMenuView;
    }

    int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    boolean isOpen() {
        return mOpen;
    }

    int getMenuWidth() {
        return mMenuView.getMenuWidth();
    }

    /** 跟随手指: 坐标用列表自己的坐标系即可, 只看差值 */
    void onSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running slide so the current offset is the real starting point for
                // this drag.
                cancelAnim();
                mDownX = ev.getX();
                mDownOffset = mOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                // A leftward move raises the offset: a closed row touched at x=300 and moved to
                // x=220 gets 80, which is then clamped to the menu width.
                int offset = mDownOffset + (int) (mDownX - ev.getX());
                setOffset(Math.max(0, Math.min(getMenuWidth(), offset)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 拉出超过一半就打开, 否则收回
                if (getMenuWidth() > 0 && mOffset > getMenuWidth() / 2) {
                    smoothOpenMenu();
                } else {
                    smoothCloseMenu();
                }
                break;
        }
    }

    void smoothOpenMenu() {
        mOpen = true;
        animateTo(getMenuWidth());
    }

    void smoothCloseMenu() {
        mOpen = false;
        animateTo(0);
    }

    /** 立即收起(行被复用时) */
    void closeMenu() {
        cancelAnim();
        mOpen = false;
        setOffset(0);
    }

    private void animateTo(int target) {
        cancelAnim();
        // Nothing to animate when already at the target; cancelAnim has still cleared any earlier
        // animator.
        if (mOffset == target) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void cancelAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void setOffset(int offset) {
        mOffset = offset;
        // Only translation changes, so sliding needs no new layout pass and the menu stays next to
        // the content's right edge.
        mContentView.setTranslationX(-offset);
        mMenuView.setTranslationX(-offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams lp = mContentView.getLayoutParams();
        // Height follows the content's own layout params, or wrap content when it has none.
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                lp == null ? LayoutParams.WRAP_CONTENT : lp.height);
        mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
        int height = mContentView.getMeasuredHeight();
        // The menu is measured at its own width and the content's height, so it spans the full
        // height of the row.
        mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        mContentView.layout(0, 0, width, height);
        // The menu sits just beyond the right edge and stays off-screen until translated left.
        mMenuView.layout(width, 0, width + getMenuWidth(), height);
    }
}
