/*
 * Uses the same index_second_item layout and binding steps as SearchAdapter. For each row it fills
 * age, name, hot level, a three-character distance and live_msg from an IndexBean, and queues the
 * avatar with Picasso using a fixed host plus the bean's path. Recycled rows return their holder
 * through the view tag. addAll and removeAll edit the caller's list in place and then notify the
 * view, and every getView call logs the full list through IndexBean.toString.
 */
package com.zenrira.dddh.index.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenrira.dddh.R;

import java.util.List;

public class SecondAdapter extends BaseAdapter {

    private Context context;
    private List<IndexBean> list;

    public SecondAdapter(Context context, List<IndexBean> list) {
        this.context = context;
        // The reference is kept without copying or a null check, so the caller and the adapter
        // share one list.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes when earlier rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The whole list is turned into a string on each bind, which grows with the number of
        // beans.
        Log.d("LOG","---list    ---" + list.toString());
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.index_second_item, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.head_image = (ImageView) convertView.findViewById(R.id.index_image);
        holder.index_age = (TextView) convertView.findViewById(R.id.index_age);
        holder.index_dis = (TextView) convertView.findViewById(R.id.index_dis);
        holder.index_hot = (TextView) convertView.findViewById(R.id.index_hot);
        holder.index_name = (TextView) convertView.findViewById(R.id.index_name);
        holder.index_msg = (TextView) convertView.findViewById(R.id.index_msg);
        IndexBean bean = list.get(position);
        holder.index_age.setText(bean.getAge());
        // a recycled row may have hidden the distance before
        holder.index_dis.setVisibility(View.VISIBLE);
        // A null distance hides the field. A value like "5.4321" is cut to "5.4km", and a short
        // one like "9.9" is shown whole as "9.9km".
        if (bean.getDistance() == null) {
            holder.index_dis.setVisibility(View.GONE);
        } else if (bean.getDistance().length() > 3) {
            holder.index_dis.setText(bean.getDistance().substring(0, 3) + "km");
        } else {
            holder.index_dis.setText(bean.getDistance() + "km");
        }

        holder.index_name.setText(bean.getNick_name());
        holder.index_hot.setText(bean.getHot_level());
        // A non-null message is shown unchanged, including an empty one.
        if (bean.getLive_msg() != null) {
            holder.index_msg.setText(bean.getLive_msg());
        } else {
            // a recycled row may still show the last entry's message
            holder.index_msg.setText("");
        }
        Picasso
                .with(context)
                .load("http://www.placeholder-app.example" + bean.getAvatar_src())
                .into(holder.head_image);
        return convertView;
    }

    public void addAll(List<IndexBean> mList) {

        // Null or empty input leaves the list unchanged, yet the view is still told to redraw.
        if (list != null && mList != null && !mList.isEmpty()) {
            list.addAll(mList);
        }

        notifyDataSetChanged();
    }

    public void removeAll() {

        // This empties the shared list, so the caller's reference is affected too.
        list.clear();

        notifyDataSetChanged();

    }

    /**
     * Holds the six views of one row, including index_msg, and is kept as that row's tag.
     */
    class ViewHolder {
        ImageView head_image;
        TextView index_age;
        TextView index_dis;
        TextView index_hot;
        TextView index_name;
        TextView index_msg;

    }
}
