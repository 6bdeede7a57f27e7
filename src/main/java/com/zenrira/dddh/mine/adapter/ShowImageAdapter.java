/*
 * Backs a RecyclerView of avatar images built from DrinkBean entries. onCreateViewHolder inflates
 * show_image_item, and ImageHolder looks up its ImageView once. onBindViewHolder then loads each
 * bean's relative avatar path, with a fixed host prefixed, into that view with Picasso.
 */
package com.zenrira.dddh.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zenrira.dddh.R;
import com.zenrira.dddh.mine.bean.DrinkBean;

import java.util.List;

/**
 * 横向一排圆形头像(我的小姐妹). 列表按引用持有
 */
public class ShowImageAdapter extends RecyclerView.Adapter<ShowImageAdapter.ImageHolder> {
    private List<DrinkBean> mList;
    private Context mContext;

    public ShowImageAdapter(List<DrinkBean> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.show_image_item, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        DrinkBean bean = mList.get(position);
        Picasso.with(mContext).load("http://www.app-server.example" + bean.getAvatar_src()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Static, so holders keep no reference to the adapter; RecyclerView reuses them across
     * positions, and each bind replaces the image.
     */
    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.show_image);
        }
    }
}
