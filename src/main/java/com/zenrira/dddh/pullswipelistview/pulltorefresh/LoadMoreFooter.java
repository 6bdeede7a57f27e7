/*
 * Builds the load-more footer in code: a fixed-height horizontal row with a small spinner and a
 * hint label. The list view pushes the row up by growing its bottom margin while the user drags
 * past the end. It calls setState with normal, ready or loading to switch the spinner and hint.
 * show and hide toggle only the inner row, so the footer view itself stays in the list.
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
 * 上拉加载更多的底部: 上拉时用底边距把它往上顶, 内容显示提示
 */
public class LoadMoreFooter extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private LinearLayout mContent;
    private ProgressBar mProgressBar;
    private TextView mHintView;
    /**
     * Starts in normal; setState stores any int, but only the three constants change the views.
     */
    private int mState = STATE_NORMAL;

    public LoadMoreFooter(Context context) {
        super(context);
        setOrientation(VERTICAL);

        mContent = new LinearLayout(context);
        mContent.setOrientation(HORIZONTAL);
        mContent.setGravity(Gravity.CENTER);
        // The row height is fixed at 50dp; pull distance shows as the margin below it, not as a
        // change in this height.
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, dp(50)));

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setVisibility(View.GONE);
        LayoutParams pbParams = new LayoutParams(dp(20), dp(20));
        pbParams.rightMargin = dp(10);
        mContent.addView(mProgressBar, pbParams);

        mHintView = new TextView(context);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHintView.setTextColor(0xff666666);
        mHintView.setText("上拉加载更多");
        mContent.addView(mHintView);
    }

    public void setState(int state) {
        mState = state;
        switch (state) {
            case STATE_NORMAL:
                mProgressBar.setVisibility(View.GONE);
                mHintView.setText("上拉加载更多");
                break;
            case STATE_READY:
                mProgressBar.setVisibility(View.GONE);
                mHintView.setText("松开载入更多");
                break;
            case STATE_LOADING:
                mProgressBar.setVisibility(View.VISIBLE);
                mHintView.setText("正在加载...");
                break;
        }
    }

    public int getState() {
        return mState;
    }

    public void setBottomMargin(int margin) {
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        // Negative margins are clamped to 0, so dragging back past the start leaves the row at
        // rest.
        lp.bottomMargin = Math.max(0, margin);
        mContent.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        return ((LayoutParams) mContent.getLayoutParams()).bottomMargin;
    }

    public void show() {
        mContent.setVisibility(View.VISIBLE);
    }

    /**
     * GONE collapses the row, so a hidden footer takes up no height.
     */
    public void hide() {
        mContent.setVisibility(View.GONE);
    }

    private int dp(int dp) {
        // Converts dp to pixels with the display density, e.g. 20dp at density 2.0 gives 40px; the
        // cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
