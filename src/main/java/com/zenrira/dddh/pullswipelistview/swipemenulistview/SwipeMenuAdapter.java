/*
 * Wraps the caller's adapter so every row comes back inside a SwipeMenuLayout with its own menu.
 * Counts, items, ids, view types and data observers all pass straight to the wrapped adapter, so
 * notifying it refreshes the list as usual. Menu button clicks come back here from SwipeMenuView
 * and are forwarded to the list view along with the row layout that holds the menu.
 */
package com.zenrira.dddh.pullswipelistview.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * 包住调用方的 adapter, 把每一行装进 SwipeMenuLayout 并配上菜单; 数据与观察者都交给原 adapter
 */
class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuView.OnItemClickListener {
    private ListAdapter mAdapter;
    private Context mContext;
    private PullToRefreshSwipeMenuListView mListView;

    SwipeMenuAdapter(Context context, ListAdapter adapter, PullToRefreshSwipeMenuListView listView) {
        mContext = context;
        mAdapter = adapter;
        mListView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout;
        // A recycled row is closed at once, so a menu left open does not carry over to the new
        // item; its inner content view goes to the wrapped adapter for reuse.
        if (convertView instanceof SwipeMenuLayout) {
            layout = (SwipeMenuLayout) convertView;
            layout.closeMenu();
            View content = mAdapter.getView(position, layout.getContentView(), parent);
            // If the wrapped adapter made a new view instead of reusing the old one, the new view
            // replaces the content in the layout.
            if (content != layout.getContentView()) {
                layout.setContentView(content);
            }
        } else {
            View content = mAdapter.getView(position, null, parent);
            // Only new rows get a fresh menu filled by the list's creator; recycled rows keep the
            // menu they were built with, so the creator runs once per row view.
            SwipeMenu menu = new SwipeMenu(mContext);
            mListView.createMenu(menu);
            layout = new SwipeMenuLayout(content, new SwipeMenuView(menu, this));
        }
        // Set on every call, because a recycled layout now shows a different item; menu callbacks
        // report this value.
        layout.setPosition(position);
        return layout;
    }

    @Override
    public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
        // The menu view's parent is the SwipeMenuLayout it was added to, which the list uses for
        // open state and position.
        mListView.onMenuItemClick((SwipeMenuLayout) view.getParent(), menu, index);
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }
}
