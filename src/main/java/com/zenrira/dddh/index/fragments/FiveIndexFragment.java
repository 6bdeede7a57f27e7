/*
 * Fills a two-column grid with entries ordered by "new", fetched one page at a time, and opens a
 * detail screen for a tapped entry. initData posts the request for the value in page. A reply
 * whose success is 1 is passed through MessageProxy as an INDEX_FIVE message carrying the data
 * string, which handleMessage parses and hands to AddInfo to append to the adapter's list.
 * onRefresh restarts from the first page and onLoad moves to the next one; LoadFailed moves page
 * back after a request yields no data. Tapping an entry stores its fields in the "infodata"
 * preferences before InfoDetailActivity starts.
 */
package com.zenrira.dddh.index.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.BaseFragment;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.MessageProxy;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.index.activitys.InfoDetailActivity;
import com.zenrira.dddh.index.adapter.IndexAdapter;
import com.zenrira.dddh.index.adapter.IndexBean;
import com.zenrira.dddh.request.CommonUtil;
import com.zenrira.dddh.swipeRefresh.SwipyRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页最新
 */

public class FiveIndexFragment extends BaseFragment implements AdapterView.OnItemClickListener,SwipyRefreshLayout.OnRefreshListener {

    /**
     * Injected in onCreateView by x.view().inject along with refresh_recy; initView uses both, so
     * it has to run after the injection.
     */
    @ViewInject(R.id.grid_view)
    private GridView gridView;

    @ViewInject(R.id.refresh_grid)
    private SwipyRefreshLayout refresh_recy;

    /**
     * Shared by the adapter, AddInfo, onRefresh and onItemClick; each list index is the grid
     * position the adapter shows it at.
     */
    private List<IndexBean> list;
    private IndexAdapter adapter;

    /**
     * Starts at MsgConstant.First_Page. onLoad raises it, LoadFailed lowers it but not below
     * First_Page, and onRefresh sets it back.
     */
    private int page = MsgConstant.First_Page;
    /**
     * Lists INDEX_FIVE as this fragment's only registered message id, matching the single case in
     * handleMessage.
     */
    private static final int[] MSG = new int[]{
            MsgConstant.INDEX_FIVE };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MsgConstant.INDEX_FIVE:
                    try {
                        // The object is the data string from initData's success callback; text
                        // that is not a JSON array lands in the catch and is handled as a failed
                        // page.
                        JSONArray array = new JSONArray((String) msg.obj);
                        Log.d("LOG","--array---"+array.toString());
                        // A page with no elements means the list is complete: the spinner stops
                        // and a toast reports it, with no rows added.
                        if (array.length()==0){
                            refresh_recy.setRefreshing(false);
                            ShowToast("已加载全部数据");
                        }else{
                            AddInfo(array);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LoadFailed();
                    }
                break;
        }
        // BaseFragment supplies the return value whether or not this message was handled above.
        return super.handleMessage(msg);
    }

    /**
     * Builds one IndexBean per array element from twelve string fields read through
     * CommonUtil.jsonParserString and adds it to list.
     */
    private void AddInfo(JSONArray jsArray) {
        for (int i = 0; i < jsArray.length(); i++) {
            // An element that is not a JSON object comes back as null and is handed to
            // jsonParserString as it is.
            JSONObject jsonObject = jsArray.optJSONObject(i);
            String nick_name = CommonUtil.jsonParserString(jsonObject, "nick_name");
            String avatar_src = CommonUtil.jsonParserString(jsonObject, "avatar_src");
            String distance = CommonUtil.jsonParserString(jsonObject, "distance");
            String hot_level = CommonUtil.jsonParserString(jsonObject, "hot_level");
            String jiuliang = CommonUtil.jsonParserString(jsonObject, "jiuliang");
            String age = CommonUtil.jsonParserString(jsonObject, "age");
            String live_msg = CommonUtil.jsonParserString(jsonObject, "live_msg");
            String fav_level = CommonUtil.jsonParserString(jsonObject, "fav_level");
            String did = CommonUtil.jsonParserString(jsonObject, "did");
            String user_sex = CommonUtil.jsonParserString(jsonObject, "user_sex");
            String xingge = CommonUtil.jsonParserString(jsonObject, "xingge");
            String is_workon = CommonUtil.jsonParserString(jsonObject, "is_workon");

            // The values must be passed in the order IndexBean's constructor declares, since every
            // parameter is a String.
            IndexBean bean = new IndexBean(nick_name, avatar_src, distance, hot_level, jiuliang, age, live_msg, fav_level, did,user_sex, xingge, is_workon);
            list.add(bean);
            // Notifying and stopping the spinner happen inside the loop, once per element; a page
            // of 10 entries redraws 10 times.
            adapter.notifyDataSetChanged();
            refresh_recy.setRefreshing(false);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_five_index, container, false);
        // Registration happens before initData starts a request, so the reply's message id is
        // already registered when it is sent.
        registerMessages(MSG);
        // Injection fills the annotated views, which initView then configures; initData comes last
        // so the grid is ready for the first reply.
        x.view().inject(this, view);
        initView();
        initData();
        return view;
    }

    private void initView() {
        list = new ArrayList<>();
        // Uses the same first-page constant as page, so the layout and this fragment start
        // counting from the same value.
        refresh_recy.setFirstIndex(MsgConstant.First_Page);
        refresh_recy.setOnRefreshListener(this);
        adapter = new IndexAdapter(getActivity(), list);
        gridView.setAdapter(adapter);
        // Two entries per row; onItemClick relies on position equalling the list index.
        gridView.setNumColumns(2);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Requests the current page of the list ordered by "new" for the stored location and city. A
     * successful reply reaches handleMessage as message 2004.
     */
    private void initData() {

            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "1007");
            JSONObject js_request = new JSONObject();
            try {
                // The whole query is serialised into the data parameter, with is_json_string set
                // to 1. The orderby value "new" and the message id are what set this fragment
                // apart from the sibling index fragments.
                js_request.put("list_type", "DL");
                js_request.put("page", page);
                // Coordinates from DrinkApplication are converted to text by concatenation before
                // being put.
                js_request.put("my_lat", "" + DrinkApplication.getInstance().getLatitude());
                js_request.put("my_lon", "" + DrinkApplication.getInstance().getLongitude());
                js_request.put("orderby", "new");
                js_request.put("city", DrinkApplication.getInstance().getCity());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("LOG", "---代喝师---" + js_request.toString());
            params.addBodyParameter("data", js_request.toString());
            params.addBodyParameter("is_json_string", "1");
            // The callback arrives asynchronously. Its data reaches handleMessage only through
            // MessageProxy, and only when success is 1.
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app.example/api", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseInfo.result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int success = CommonUtil.jsonParserInt(jsonObject, "success");
                    String data = CommonUtil.jsonParserString(jsonObject, "data");
                    String msg = null;
                    try {
                        // The message text is URL-decoded as UTF-8 so it can be shown as the toast
                        // on a non-success reply.
                        msg = URLDecoder.decode(CommonUtil.jsonParserString(jsonObject, "msg"), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Any success value other than 1 shows the decoded server message and calls
                    // LoadFailed to undo the page increment.
                    if (success == 1) {
                        MessageProxy.sendMessage(MsgConstant.INDEX_FIVE, success, data);
                    } else {
                        Toast.makeText(DrinkApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
                        LoadFailed();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A transport error shows a fixed toast and rolls page back through
                    // LoadFailed, just as a non-success reply does.
                    ShowToast("服务器请求出错");
                    LoadFailed();
                    Log.d("LOG", "请求错误---> " + msg + "HttpExc---" + error.toString());
                }
            });

    }


    /** A page that did not arrive: stops the spinner and takes back the page that onLoad raised. */
    private void LoadFailed() {
        refresh_recy.setRefreshing(false);
        if (page > MsgConstant.First_Page) {
            page--;
        }
    }

    @Override
    public void onRefresh(int direction) {
        // The list is emptied and the grid redrawn before the request, so stale rows vanish at
        // once; page goes back to the first page.
        list.clear();
        adapter.notifyDataSetChanged();
        page = MsgConstant.First_Page;
        initData();
    }

    @Override
    public void onLoad(int direction) {
        // The increment comes before initData because the request reads page; LoadFailed reverses
        // it if that request fails.
        page++;
        initData();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter shows this same list, so position maps straight to the tapped bean.
        IndexBean bean = list.get(position);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("infodata", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("id", bean.getId());
        // Only the first four characters of the distance are kept: "3.14159" becomes "3.14", and
        // "0.5" is stored unchanged.
        if (bean.getDistance().length() > 4) {
            edit.putString("dis", bean.getDistance().substring(0, 4));

        } else {
            edit.putString("dis", bean.getDistance());

        }
        edit.putString("is_workon", bean.getIs_workon());
        // Concatenating "" stores the text "null" when a getter returns null. The same nick name
        // goes under both nick_name and name.
        edit.putString("age", bean.getAge() + "");
        edit.putString("love", bean.getHot_level() + "");
        edit.putString("nick_name", bean.getNick_name() + "");
        edit.putString("name", bean.getNick_name() + "");
        edit.putString("image", bean.getAvatar_src() + "");
        // commit is synchronous, so the preferences are written before InfoDetailActivity is
        // launched.
        edit.commit();
        Intent intent = new Intent(getActivity(), InfoDetailActivity.class);
        startActivity(intent);
    }


}
