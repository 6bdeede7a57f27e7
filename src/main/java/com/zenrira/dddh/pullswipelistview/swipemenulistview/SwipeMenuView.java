/*
 * Builds a horizontal row of centered text buttons, one per menu item, each with that item's
 * width, background and text style, and filling the parent's height. It adds up those widths so a
 * caller can learn how wide the whole menu is. Every button reports to this view's single onClick,
 * which finds the tapped button's position and passes the view, the menu and that position to the
 * listener given at construction.
 */
package com.zenrira.dddh.pullswipelistview.swipemenulistview;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 菜单的视图: 横排的按钮, 点一个就把 (菜单, 序号) 交给监听者
 */
class SwipeMenuView extends LinearLayout implements View.OnClickListener {

    interface OnItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }

    private SwipeMenu mMenu;
    private OnItemClickListener mListener;
    private int mMenuWidth;

    SwipeMenuView(SwipeMenu menu, OnItemClickListener listener) {
        super(menu.getContext());
        mMenu = menu;
        mListener = listener;
        setOrientation(HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            // Items are added in list order, so a button's child position equals its item's index
            // in getMenuItems().
            addItem(items.get(i), i);
        }
    }

    private void addItem(SwipeMenuItem item, int index) {
        TextView tv = new TextView(getContext());
        LayoutParams params = new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(params);
        tv.setId(index);
        tv.setGravity(Gravity.CENTER);
        tv.setBackground(item.getBackground());
        tv.setText(item.getEnd());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getEndSize());
        tv.setTextColor(item.getEndColor());
        tv.setOnClickListener(this);
        addView(tv);
        // This is a running sum of pixel widths; for example, items of 100 and 80 give a menu
        // width of 180.
        mMenuWidth += item.getWidth();
    }

    int getMenuWidth() {
        return mMenuWidth;
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Only addItem adds children, so the child position found here is the tapped item's
            // index in the menu list.
            mListener.onItemClick(this, mMenu, indexOfChild(v));
        }
    }
}
