/*
 * Extends ListView with row swipe menus plus pull-to-refresh and pull-to-load, all driven from its
 * own touch handling. Each row comes back from SwipeMenuAdapter as a SwipeMenuLayout. A mostly
 * horizontal move past the touch slop, on a row with a menu, becomes a swipe fed to that row.
 * Vertical moves scroll the list or, at the top or bottom edge, grow the refresh header or
 * load-more footer. Releasing past the header's content height or the footer threshold sets a busy
 * flag and calls the listener. The caller clears it with stopRefresh or stopLoadMore, which lets a
 * new pull start again.
 */
package com.zenrira.dddh.pullswipelistview.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenrira.dddh.pullswipelistview.pulltorefresh.LoadMoreFooter;
import com.zenrira.dddh.pullswipelistview.pulltorefresh.RefreshHeader;
import com.zenrira.dddh.pullswipelistview.pulltorefresh.RefreshTime;

/**
 * 可左滑出菜单的 ListView, 顶部下拉刷新, 底部上拉加载更多.
 * 行左滑露出 SwipeMenuCreator 建的菜单, 点菜单按钮回调 (数据位置, 菜单, 按钮序号);
 * 下拉超过头部高度松手 -> onRefresh, 上拉超过门槛松手 -> onLoadMore;
 * 调用方处理完后调 stopRefresh / stopLoadMore.
 */
public class PullToRefreshSwipeMenuListView extends ListView {
    /**
     * Gesture kind for the current touch: undecided, horizontal swipe, or vertical.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_X = 1;
    private static final int TOUCH_Y = 2;
    // 下拉/上拉时内容移动距离是手指的几分之一
    private static final float OFFSET_RATIO = 1.8f;
    private static final int RESET_DURATION = 300;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private RefreshHeader mHeaderView;
    private LoadMoreFooter mFooterView;
    /**
     * Guards the single addFooterView call across repeated setAdapter calls.
     */
    private boolean mFooterAdded;
    private boolean mEnablePullRefresh = true;
    /**
     * Load-more starts disabled, and the footer row stays hidden until setPullLoadEnable(true).
     */
    private boolean mEnablePullLoad;
    /**
     * True from release until stopRefresh; blocks a second onRefresh and keeps the header resting
     * at full height.
     */
    private boolean mPullRefreshing;
    /**
     * True from release until stopLoadMore or setPullLoadEnable(true); blocks a second onLoadMore
     * and keeps the footer hint on loading.
     */
    private boolean mPullLoading;
    /**
     * Footer margin that must be exceeded on release to start a load: 50dp in pixels.
     */
    private int mPullLoadDelta;
    private ValueAnimator mHeaderAnimator;
    private ValueAnimator mFooterAnimator;

    private IXListViewListener mListViewListener;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    private int mTouchSlop;
    private int mTouchState = TOUCH_NONE;
    private float mDownX;
    private float mDownY;
    /**
     * Raw Y of the previous event, used to get the per-move pull delta.
     */
    private float mLastY;
    // 按下时点在了别的行上, 本次手势只用来收起已打开的菜单
    private boolean mIgnoreGesture;
    /**
     * Row under the current or latest touch. It stays set after release, so the next down can tell
     * that its menu is still open.
     */
    private SwipeMenuLayout mTouchView;

    public PullToRefreshSwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullLoadDelta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        mHeaderView = new RefreshHeader(context);
        // Shows the stored last-refresh time from the start; an empty value hides the time line.
        mHeaderView.setTime(RefreshTime.getRefreshTime(context));
        // Added as not selectable, so taps on the header do not fire item clicks.
        addHeaderView(mHeaderView, null, false);
        mFooterView = new LoadMoreFooter(context);
        // Only the footer's row is hidden here; the footer view joins the list later, in
        // setAdapter.
        mFooterView.hide();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次 (调用方可能多次 setAdapter)
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        // A null adapter is passed through unwrapped; any other adapter is wrapped so its rows get
        // menus.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(getContext(), adapter, this));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Disabling also collapses the header at once; later drags never grow it, because
            // onTouchEvent checks the flag.
            mHeaderView.setVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling clears any load in progress and puts the footer hint back to normal.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(LoadMoreFooter.STATE_NORMAL);
        } else {
            mFooterView.hide();
        }
    }

    public void setRefreshTime(String time) {
        mHeaderView.setTime(time);
    }

    public void stopRefresh() {
        // Has no effect unless a refresh is running; otherwise the header state returns to normal
        // and the header animates shut.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(RefreshHeader.STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        // Resets only the flag and hint; the footer margin was already animated back to 0 on
        // release.
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(LoadMoreFooter.STATE_NORMAL);
        }
    }

    public boolean isRefreshing() {
        return mPullRefreshing;
    }

    // ---- 菜单 ----

    void createMenu(SwipeMenu menu) {
        if (mMenuCreator != null) {
            // The adapter calls this once per new row view; with no creator, the menu gets no
            // buttons.
            mMenuCreator.create(menu);
        }
    }

    void onMenuItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
        if (layout == null) {
            return;
        }
        // The click is reported only while the row counts as open; the menu is closed either way.
        if (mOnMenuItemClickListener != null && layout.isOpen()) {
            mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), menu, index);
        }
        layout.smoothCloseMenu();
    }

    private SwipeMenuLayout findLayoutAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // Positions count the whole adapter while children cover only the visible rows, so the
        // first visible position is subtracted; header and footer children are not SwipeMenuLayout
        // and give null.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    private boolean canSwipe() {
        // A row with zero menu width cannot be swiped, so its horizontal moves stay with the list.
        return mTouchView != null && mTouchView.getMenuWidth() > 0;
    }

    private void beginSwipe(MotionEvent ev) {
        mTouchState = TOUCH_X;
        if (getParent() != null) {
            // Keeps ancestor views from intercepting the rest of this gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mOnSwipeListener != null) {
            mOnSwipeListener.onSwipeStart(mTouchView.getPosition());
        }
    }

    // 让 ListView 放弃这次按下 (不触发点击、不滚动)
    private void cancelSuper(MotionEvent ev) {
        // A copy is cancelled, so the caller's event is left unchanged.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    // ---- 触摸 ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On down, gesture state is reset and the touched row is picked before ListView sees the
        // event, so intercept and touch handling share the same start point.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIgnoreGesture = false;
            mTouchState = TOUCH_NONE;
            mDownX = ev.getX();
            mDownY = ev.getY();
            mLastY = ev.getRawY();
            SwipeMenuLayout view = findLayoutAt(ev.getX(), ev.getY());
            // A down anywhere but the open row, including the header or footer where view is null,
            // closes that menu and consumes the whole gesture.
            if (mTouchView != null && mTouchView.isOpen() && mTouchView != view) {
                // 另一行的菜单开着: 先收起它
                mTouchView.smoothCloseMenu();
                mTouchView = null;
                mIgnoreGesture = true;
                return true;
            }
            mTouchView = view;
            if (mTouchView != null) {
                // The row records its down point here, because later moves may reach it only
                // through onTouchEvent after interception.
                mTouchView.onSwipe(ev);
            }
        }
        // Every later event of an ignored gesture is consumed without reaching ListView, so it
        // causes no click or scroll.
        if (mIgnoreGesture) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 手指按在菜单按钮上再横向拖动时, 从按钮手里接过手势
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_NONE && canSwipe()) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            if (dx > mTouchSlop && dx > dy) {
                beginSwipe(ev);
                // Returning true sends cancel to the child and routes later moves to onTouchEvent,
                // where mTouchState is already TOUCH_X.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                if (mTouchState == TOUCH_NONE) {
                    float dx = Math.abs(ev.getX() - mDownX);
                    float dy = Math.abs(ev.getY() - mDownY);
                    // Horizontal wins only when it passes the slop and beats the vertical move:
                    // with slop 16, dx 30 and dy 10 start a swipe, while dx 10 and dy 30 become
                    // vertical.
                    if (canSwipe() && dx > mTouchSlop && dx > dy) {
                        beginSwipe(ev);
                        // ListView is cancelled so it drops its pending click and long press for
                        // this touch.
                        cancelSuper(ev);
                    } else if (dy > mTouchSlop) {
                        mTouchState = TOUCH_Y;
                    }
                }
                if (mTouchState == TOUCH_X) {
                    mTouchView.onSwipe(ev);
                    // Swipe moves are consumed here and never scroll the list.
                    return true;
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header grows only at the top of the list, and while it is partly open it
                // also shrinks on upward moves.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    updateFooterHeight(-deltaY / OFFSET_RATIO);
                }
                // Break leads on to super.onTouchEvent, so ListView still handles every vertical
                // move.
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (mTouchState == TOUCH_X) {
                    // The row settles open or closed from its offset, then the swipe end is
                    // reported.
                    mTouchView.onSwipe(ev);
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchView.getPosition());
                    }
                    mTouchState = TOUCH_NONE;
                    return true;
                }
                if (mTouchState == TOUCH_NONE && mTouchView != null && mTouchView.isOpen()) {
                    // 点在开着菜单的这一行内容上: 只收起菜单
                    mTouchView.smoothCloseMenu();
                    // Cancelling keeps this tap from also firing an item click.
                    cancelSuper(ev);
                    return true;
                }
                mTouchState = TOUCH_NONE;
                // Releasing beyond the content height starts a refresh; either way, the header
                // then animates to its rest height, which is full height while refreshing and 0
                // otherwise.
                if (mHeaderView.getVisibleHeight() > 0) {
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                // The footer works the same way: a margin above mPullLoadDelta starts a load, and
                // the margin always animates back to 0, even while loading.
                if (mFooterView.getBottomMargin() > 0) {
                    if (mEnablePullLoad && !mPullLoading
                            && mFooterView.getBottomMargin() > mPullLoadDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    // ---- 下拉刷新 / 上拉加载 ----

    private void updateHeaderHeight(float delta) {
        // A new drag takes over from a running reset, so the two do not fight over the height.
        if (mHeaderAnimator != null) {
            mHeaderAnimator.cancel();
        }
        // The cast truncates each step: a deltaY of 3 gives 1.67, which adds 1px.
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        // While refreshing, the hint stays on refreshing whatever the height.
        if (!mPullRefreshing) {
            if (mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
                mHeaderView.setState(RefreshHeader.STATE_READY);
            } else {
                mHeaderView.setState(RefreshHeader.STATE_NORMAL);
            }
        }
        // Returns the list to position 0, the header, on every pull move.
        setSelection(0);
    }

    private void updateFooterHeight(float delta) {
        if (mFooterAnimator != null) {
            mFooterAnimator.cancel();
        }
        // The state is chosen from the unclamped sum, and setBottomMargin then clamps the stored
        // margin at 0.
        int margin = mFooterView.getBottomMargin() + (int) delta;
        if (!mPullLoading) {
            mFooterView.setState(margin > mPullLoadDelta
                    ? LoadMoreFooter.STATE_READY : LoadMoreFooter.STATE_NORMAL);
        }
        mFooterView.setBottomMargin(margin);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderView.setState(RefreshHeader.STATE_REFRESHING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        mPullLoading = true;
        mFooterView.setState(LoadMoreFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    // 刷新中停在整个头部高度, 否则收起
    private void resetHeaderHeight() {
        int target = mPullRefreshing ? mHeaderView.getContentHeight() : 0;
        int from = mHeaderView.getVisibleHeight();
        if (mHeaderAnimator != null) {
            mHeaderAnimator.cancel();
        }
        // No animator starts when the header is already at rest; any earlier one was still
        // cancelled above.
        if (from == target) {
            return;
        }
        mHeaderAnimator = ValueAnimator.ofInt(from, target);
        mHeaderAnimator.setDuration(RESET_DURATION);
        mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mHeaderView.setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        mHeaderAnimator.start();
    }

    private void resetFooterHeight() {
        int from = mFooterView.getBottomMargin();
        if (mFooterAnimator != null) {
            mFooterAnimator.cancel();
        }
        // Nothing to animate at margin 0; any earlier animator was already cancelled.
        if (from == 0) {
            return;
        }
        mFooterAnimator = ValueAnimator.ofInt(from, 0);
        mFooterAnimator.setDuration(RESET_DURATION);
        mFooterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFooterView.setBottomMargin((Integer) animation.getAnimatedValue());
            }
        });
        mFooterAnimator.start();
    }
}
