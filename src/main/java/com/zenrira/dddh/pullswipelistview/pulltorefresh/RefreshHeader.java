/*
 * Builds the pull-to-refresh header in code. An outer container starts at height 0 and holds a
 * bottom-aligned 60dp row with a small spinner, a hint and an optional last-update line. The list
 * view grows the container as the user drags down, so the row appears from its bottom edge first.
 * setState swaps the spinner and hint for normal, ready and refreshing. getContentHeight serves
 * both as the fully shown height and as the release threshold.
 */
package com.zenrira.dddh.pullswipelistview.pulltorefresh;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的头部: 高度随下拉变化(0 为收起), 内容贴底显示提示和上次刷新时间
 */
public class RefreshHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private LinearLayout mContainer;
    private ProgressBar mProgressBar;
    private TextView mHintView;
    private TextView mTimeView;
    /**
     * Full row height in pixels, fixed at 60dp when built.
     */
    private int mContentHeight;
    private int mState = STATE_NORMAL;

    public RefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mContentHeight = dp(60);

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(VERTICAL);
        // Bottom gravity pins the row to the container's lower edge, so while the container is
        // shorter than the row, the lower part of the row is what shows.
        mContainer.setGravity(Gravity.BOTTOM);
        // Height 0 keeps the header collapsed until the list grows it.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        mContainer.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, mContentHeight));

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setVisibility(View.GONE);
        LayoutParams pbParams = new LayoutParams(dp(20), dp(20));
        pbParams.rightMargin = dp(10);
        content.addView(mProgressBar, pbParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mHintView = new TextView(context);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHintView.setTextColor(0xff666666);
        mHintView.setText("下拉刷新");
        texts.addView(mHintView);

        mTimeView = new TextView(context);
        mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTimeView.setTextColor(0xff999999);
        mTimeView.setVisibility(View.GONE);
        texts.addView(mTimeView);
    }

    public void setState(int state) {
        // Calls with the current state are ignored, so drag moves that keep the same state do not
        // reset the views each time.
        if (state == mState) {
            return;
        }
        mState = state;
        switch (state) {
            case STATE_NORMAL:
                mProgressBar.setVisibility(View.GONE);
                mHintView.setText("下拉刷新");
                break;
            case STATE_READY:
                mProgressBar.setVisibility(View.GONE);
                mHintView.setText("松开刷新数据");
                break;
            case STATE_REFRESHING:
                mProgressBar.setVisibility(View.VISIBLE);
                mHintView.setText("正在刷新...");
                break;
        }
    }

    public int getState() {
        return mState;
    }

    /** 上次刷新时间, 空串表示还没刷新过 */
    public void setTime(String time) {
        // Null or empty hides the time line entirely rather than showing an empty label.
        if (time == null || time.length() == 0) {
            mTimeView.setVisibility(View.GONE);
        } else {
            mTimeView.setText("最后更新: " + time);
            mTimeView.setVisibility(View.VISIBLE);
        }
    }

    public void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Clamped at 0: a drag or animation below zero just keeps the header collapsed.
        lp.height = Math.max(0, height);
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // Reads back the requested height from the layout params, not a measured height, so it
        // reflects the last setVisibleHeight at once.
        return mContainer.getLayoutParams().height;
    }

    /** 完全露出时的高度, 也是"松开刷新"的门槛 */
    public int getContentHeight() {
        return mContentHeight;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
