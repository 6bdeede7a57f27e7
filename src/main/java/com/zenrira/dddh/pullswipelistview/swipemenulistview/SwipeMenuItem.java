/*
 * Plain holder for one menu button: a background drawable, a width in pixels, and a text with its
 * size and color, all read back through the getters.
 */
package com.zenrira.dddh.pullswipelistview.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 菜单里的一个按钮: 背景、宽度(px)、文字("end")及其字号(sp)和颜色
 */
public class SwipeMenuItem {
    private Context mContext;
    private Drawable background;
    private int width;
    private String end;
    /**
     * Text size defaults to 16 and color to white until they are set.
     */
    private int endSize = 16;
    private int endColor = Color.WHITE;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    /** 背景取自资源 id (颜色或图片资源都可) */
    public void setBackground(int resId) {
        // Passing the theme lets theme attributes inside the drawable resolve; this overload needs
        // API 21 or later.
        background = mContext.getResources().getDrawable(resId, mContext.getTheme());
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getEnd() {
        return end;
    }

    public void setEndSize(int endSize) {
        this.endSize = endSize;
    }

    public int getEndSize() {
        return endSize;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public int getEndColor() {
        return endColor;
    }
}
