/*
 * Feeds PhotoBean entries into photo_item cells. Each cell's single ImageView is looked up once at
 * inflation and cached in a HolderView tag. Every bind then fills it with Picasso, loading the
 * bean's relative path with a fixed host prefixed.
 */
package com.zenrira.dddh.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zenrira.dddh.R;
import com.zenrira.dddh.mine.bean.PhotoBean;

import java.util.List;

/**
 * 我的相册九宫格, 每格一张相片. 列表按引用持有
 */
public class PhotoAdapter extends BaseAdapter {
    private List<PhotoBean> mList;
    private Context mContext;

    public PhotoAdapter(Context context, List<PhotoBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        // The cell is inflated with attachToRoot false because the grid adds the returned view
        // itself; reused cells skip the lookup.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_item, parent, false);
            holderView.imageView = (ImageView) convertView.findViewById(R.id.photo_item_image);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        PhotoBean bean = mList.get(position);
        Picasso.with(mContext).load("http://www.app-server.example" + bean.getPhotoImage()).into(holderView.imageView);
        return convertView;
    }

    class HolderView {
        ImageView imageView;
    }
}
