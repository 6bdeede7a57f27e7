/*
 * Shows a two-column grid of people fetched from the server page by page, with pull-to-refresh and
 * load-more. initData posts action 1007 with the current page, location and city. A successful
 * reply is forwarded as an INDEX_THIRD message, and handleMessage parses it and appends the rows
 * through AddInfo. The page field is shared by onRefresh (reset), onLoad (raised before the
 * request) and LoadFailed (stepped back). Tapping a cell copies that row into the "infodata"
 * preferences and opens the detail screen.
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

public class ThirdIndexFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * The only message code this fragment registers for in onCreateView; handleMessage switches on
     * it.
     */
    private static final int[] MSG = new int[]{
            MsgConstant.INDEX_THIRD
    };
    private List<IndexBean> list;
    @ViewInject(R.id.grid_view)
    private GridView gridView;
    @ViewInject(R.id.refresh_grid)
    private SwipyRefreshLayout refresh_recy;
    private IndexAdapter adapter;
    /**
     * Page to request next. It starts at First_Page, is raised by onLoad before the request, is
     * reset by onRefresh and is lowered by LoadFailed when a request does not succeed.
     */
    private int page = MsgConstant.First_Page;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {

            case MsgConstant.INDEX_THIRD:
                try {
                    // msg.obj holds the data string from a successful initData reply. Text that is
                    // not a JSON array lands in the catch and rolls the page back through
                    // LoadFailed.
                    JSONArray array = new JSONArray((String) msg.obj);
                    Log.d("LOG", "--array---" + array.toString());
                    // An empty array means the requested page had no rows: the spinner stops and
                    // the page number is kept as it is.
                    if (array.length() == 0) {
                        refresh_recy.setRefreshing(false);
                        ShowToast("已加载全部数据");
                    } else {
                        AddInfo(array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoadFailed();
                }
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Turns each object of the array into an IndexBean, reading every field by name through
     * CommonUtil.jsonParserString, and appends it to list, so rows from earlier pages stay until
     * onRefresh clears them.
     */
    private void AddInfo(JSONArray jsArray) {
        for (int i = 0; i < jsArray.length(); i++) {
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
            IndexBean bean = new IndexBean(nick_name, avatar_src, distance, hot_level, jiuliang, age, live_msg, fav_level,
                    did, user_sex, xingge, is_workon);
            list.add(bean);
            adapter.notifyDataSetChanged();
            refresh_recy.setRefreshing(false);
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_third_index, container, false);
        // Registered before initData sends the first request, whose reply comes back under this
        // code.
        registerMessages(MSG);
        x.view().inject(this, view);
        // initView must run before initData: it creates list and adapter, which AddInfo writes to
        // when the reply is handled.
        initView();
        initData();

        return view;
    }

    private void initView() {
        list = new ArrayList<>();
        // The refresh layout's first index is the same First_Page value that page starts from.
        refresh_recy.setFirstIndex(MsgConstant.First_Page);
        refresh_recy.setOnRefreshListener(this);
        adapter = new IndexAdapter(getActivity(), list);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(2);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Sends one request for the current page and leaves list alone. Whether rows are replaced or
     * appended depends on the caller: onRefresh clears list first, onLoad does not.
     */
    private void initData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "1007");
        JSONObject js_request = new JSONObject();
        try {
            js_request.put("list_type", "DL");
            js_request.put("page", page);
            // Latitude and longitude are sent as strings by concatenating them with empty strings,
            // e.g. 31.2 becomes "31.2".
            js_request.put("my_lat", "" + DrinkApplication.getInstance().getLatitude() + "");
            js_request.put("my_lon", "" + DrinkApplication.getInstance().getLongitude() + "");
            js_request.put("orderby", "jl");
            js_request.put("city", DrinkApplication.getInstance().getCity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("LOG", "---代喝师---" + js_request.toString());
        params.addBodyParameter("data", js_request.toString());
        params.addBodyParameter("is_json_string", "1");
        // send returns before the reply arrives; onSuccess or onFailure runs later with the
        // outcome.
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app-backend.example/api", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                JSONObject jsonObject = null;
                try {
                    // A body that is not JSON is only logged here, which leaves jsonObject null
                    // for the reads below.
                    jsonObject = new JSONObject(responseInfo.result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only success == 1 counts as a good reply; any other value takes the failure
                // branch.
                int success = CommonUtil.jsonParserInt(jsonObject, "success");
                String data = CommonUtil.jsonParserString(jsonObject, "data");
                String msg = null;
                try {
                    // The server's msg text is URL-decoded as UTF-8 here and is used only for the
                    // failure toast.
                    msg = URLDecoder.decode(CommonUtil.jsonParserString(jsonObject, "msg"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (success == 1) {
                    // Posts the data string under INDEX_THIRD with success as an argument, and
                    // handleMessage parses it from there.
                    MessageProxy.sendMessage(MsgConstant.INDEX_THIRD, success, data);
                } else {
                    Toast.makeText(DrinkApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
                    LoadFailed();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network or HTTP failure gets the same rollback as a failure reported by the
                // server.
                ShowToast("服务器请求出错");
                LoadFailed();
                Log.d("LOG", "请求错误---> " + msg + "HttpExc---" + error.toString());

            }
        });
    }

    /** A page that did not arrive: stops the spinner and takes back the page that onLoad raised. */
    private void LoadFailed() {
        refresh_recy.setRefreshing(false);
        // Example: if onLoad raised page to First_Page + 1 and that request fails, page goes back
        // to First_Page. A failed first page or refresh leaves page unchanged.
        if (page > MsgConstant.First_Page) {
            page--;
        }
    }

    @Override
    public void onRefresh(int index) {
        list.clear();
        adapter.notifyDataSetChanged();
        page = MsgConstant.First_Page;
        initData();
    }

    @Override
    public void onLoad(int index) {
        page += 1;
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IndexBean bean = list.get(position);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("infodata", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("id", bean.getId());
        // Distance is cut to its first four characters, e.g. "1.23456" is stored as "1.23";
        // shorter text is stored unchanged.
        if (bean.getDistance().length() > 4) {
            editor.putString("dis", bean.getDistance().substring(0, 4));
        } else {
            editor.putString("dis", bean.getDistance());
        }
        editor.putString("is_workon", bean.getIs_workon());
        // Prefixing with "" turns a null getter result into the text "null" rather than storing
        // null.
        editor.putString("age", "" + bean.getAge());
        // hot_level is stored under the key love.
        editor.putString("love", "" + bean.getHot_level());
        editor.putString("nick_name", "" + bean.getNick_name());
        // The nickname is written under both nick_name and name.
        editor.putString("name", "" + bean.getNick_name());
        editor.putString("image", "" + bean.getAvatar_src());
        // commit writes synchronously, so the values are in storage before the detail screen
        // starts.
        editor.commit();
        startActivity(new Intent(getActivity(), InfoDetailActivity.class));
    }
}
