/*
 * Binds MySisterBean entries to my_sister_item rows of a list widget. getView inflates a row only
 * when no recycled view is given and caches its three child views in a HolderView stored as the
 * row's tag; a reused row takes them back from the tag. Each bind then loads the avatar with
 * Picasso and sets the nickname and description text.
 */
package com.zenrira.dddh.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenrira.dddh.R;
import com.zenrira.dddh.mine.bean.MySisterBean;

import java.util.List;

/**
 * 我的小姐妹列表: 头像、昵称、简介. 列表按引用持有, 调用方改动后要 notifyDataSetChanged
 */
public class MySisterAdapter extends BaseAdapter {
    private List<MySisterBean> mList;
    private Context mContext;

    public MySisterAdapter(Context context, List<MySisterBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // Read on every call, so the list passed to the constructor must not be null.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        // Only a fresh inflation pays for the findViewById lookups; reused rows skip them.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_sister_item, parent, false);
            holderView.imageView = (ImageView) convertView.findViewById(R.id.sister_image);
            holderView.sister_name = (TextView) convertView.findViewById(R.id.sister_name);
            holderView.sister_des = (TextView) convertView.findViewById(R.id.sister_des);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        MySisterBean bean = mList.get(position);
        // getAvatar holds a path relative to the fixed host prefixed here; Picasso loads it into
        // the row's ImageView, replacing any earlier request for that view on a reused row.
        Picasso.with(mContext).load("http://www.app-server.example" + bean.getAvatar()).into(holderView.imageView);
        holderView.sister_name.setText(bean.getNickName());
        holderView.sister_des.setText(bean.getDes());
        return convertView;
    }

    class HolderView {
        ImageView imageView;
        TextView sister_name;
        TextView sister_des;
    }
}
