/*
 * Fills a ListView with one row per MyAddBean, showing an avatar loaded over the network, the
 * login name and a fixed description text. getCount, getItem and getView all index the same list
 * the caller passed in. Rows are recycled through a HolderView stored in each row's tag.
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
import com.zenrira.dddh.mine.bean.MyAddBean;

import java.util.List;

public class AddAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up in getCount
     * and getView.
     */
    private List<MyAddBean> mList;
    private Context mContext;

    public AddAdapter(Context context,List<MyAddBean> list) {
        mContext = context;
        mList=list;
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
        // The position doubles as the id, so an id follows the slot, not the entry, if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        // Only a fresh row is inflated and searched with findViewById; a recycled convertView
        // reuses the HolderView kept in its tag.
        if (convertView==null){
            holderView=new HolderView();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.my_add_item,parent,false);
            holderView.imageView= (ImageView) convertView.findViewById(R.id.add_sis_image);
            holderView.sister_name= (TextView) convertView.findViewById(R.id.add_sister_name);
            holderView.add_sister_des= (TextView) convertView.findViewById(R.id.add_sister_des);
            convertView.setTag(holderView);
        }else {
            holderView= (HolderView) convertView.getTag();
        }
        MyAddBean bean = mList.get(position);
        // The bean's avatar path is appended to a fixed server base address, and Picasso loads it
        // into the row's ImageView asynchronously.
        Picasso.with(mContext).load("http://www.app-server.example"+bean.getLogin_avtar()).into(holderView.imageView);
        holderView.sister_name.setText(bean.getLogin_name());
        holderView.add_sister_des.setText("请求添加对方为小姐姐");
        return convertView;
    }

    class HolderView{
        ImageView imageView;
        TextView sister_name;
        TextView add_sister_des;
    }
}
