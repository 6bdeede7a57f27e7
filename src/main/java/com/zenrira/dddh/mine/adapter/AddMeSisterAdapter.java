/*
 * Lists incoming add requests as rows with avatar, name, description and accept and refuse
 * buttons. getView binds each row's views and click listeners. A tap calls YesOrRefuse, which
 * looks the entry up again in the same list by position and posts the decision with that entry's
 * add_id through the XutilRequest singleton. So the list must still hold the same entry at that
 * position when the button is tapped.
 */
package com.zenrira.dddh.mine.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.zenrira.dddh.R;
import com.zenrira.dddh.mine.bean.AddMeSister;
import com.zenrira.dddh.request.XutilRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMeSisterAdapter extends BaseAdapter {
    private List<AddMeSister> mList;
    private Context mContext;

    public AddMeSisterAdapter(Context context,List<AddMeSister> list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        // A new row is inflated and its five child views are cached in a HolderView; a recycled
        // row takes the holder from its tag instead.
        if (convertView==null){
            holderView=new HolderView();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.add_me_item,parent,false);
            holderView.imageView= (ImageView) convertView.findViewById(R.id.add_sis_image);
            holderView.sister_name= (TextView) convertView.findViewById(R.id.add_sister_name);
            holderView.add_sister_des= (TextView) convertView.findViewById(R.id.add_sister_des);
            holderView.sister_yes= (Button) convertView.findViewById(R.id.sister_yes);
            holderView.sister_refuse= (Button) convertView.findViewById(R.id.sister_refuse);
            convertView.setTag(holderView);
        }else {
            holderView= (HolderView) convertView.getTag();
        }
        AddMeSister bean = mList.get(position);
        // The avatar path is joined to a fixed server base address before Picasso loads it.
        Picasso.with(mContext).load("http://www.app-server.example"+bean.getLogin_avtar()).into(holderView.imageView);
        holderView.sister_name.setText(bean.getLogin_name());
        holderView.add_sister_des.setText(bean.getPerson_des());
        // Listeners are set again on every bind, because a recycled row would otherwise still fire
        // for the position it showed before. Each listener captures the final position parameter.
        holderView.sister_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YesOrRefuse("Y",position);
            }
        });
        holderView.sister_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YesOrRefuse("N",position);
            }
        });
        return convertView;
    }

    /**
     * 同意或拒绝添加为小姐姐
     */
    private void YesOrRefuse(String operate,int pos){
        RequestParams params=new RequestParams();
        params.addBodyParameter("action","1057");
        JSONObject js_request=new JSONObject();
        // If put throws, the stack trace is printed and the request is still sent with whatever
        // keys were already added.
        try {
            js_request.put("operate",operate);
            js_request.put("add_id",mList.get(pos).getAdd_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("LOG","---同意---1057"+js_request.toString());
        params.addBodyParameter("data",js_request.toString());
        XutilRequest.getInstance().RequestInfo(params);
    }

    class HolderView{
        ImageView imageView;
        TextView sister_name;
        TextView add_sister_des;
        Button sister_yes,sister_refuse;
    }
}
