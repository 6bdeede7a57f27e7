/*
 * GridView that measures itself tall enough for all its rows, so inside a scrolling parent it
 * shows the whole grid instead of a clipped grid that scrolls on its own.
 */
package com.zenrira.dddh.city.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度包住所有行的 GridView (放在 ScrollView 等可滚动容器里用).
 */
public class WrapHeightGridView extends GridView {

    public WrapHeightGridView(Context context) {
        super(context);
    }

    public WrapHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large size lets GridView size itself to its content; the
        // size is shifted right by 2 because MeasureSpec keeps the mode in the top two bits of the
        // int.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
