/*
 * Lets the user search for people by keyword and, when started with tag "add", send an add request
 * for a result. Every edit that leaves text in the search field sends action 1054 through
 * XutilRequest. SEARCH_DATA replies are parsed in handleMessage, and SearchArray swaps in a new
 * list and a new AddAdapter, so results replace earlier ones rather than pile up. The tag extra
 * read in initData sets the title and decides, in getView, whether each row shows an add button
 * that sends action 1056 with the row's id. list and addAdapter are assigned together only in
 * SearchArray and stay null until the first result.
 */
package com.zenrira.dddh.mine.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.index.activitys.InfoDetailActivity;
import com.zenrira.dddh.index.adapter.IndexBean;
import com.zenrira.dddh.request.CommonUtil;
import com.zenrira.dddh.request.XutilRequest;
import com.zenrira.dddh.swipeRefresh.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AddSisterActivity extends SwipBackActivity implements SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.grid_view)
    private GridView gridView;
    @ViewInject(R.id.refresh_grid)
    private SwipyRefreshLayout refresh_recy;
    @ViewInject(R.id.refresh_gridView)
    private LinearLayout refresh_gridView;
    @ViewInject(R.id.header_title)
    private TextView head_title;

    @ViewInject(R.id.choice_clear)
    private ImageView clearBtn;
    @ViewInject(R.id.choice_search)
    private EditText choice_search;

    /**
     * Message codes registered in onCreate; handleMessage switches on both.
     */
    private static final int[] MSG = new int[]{
            MsgConstant.ADD_SISTER,
            MsgConstant.SEARCH_DATA,

    };
    /**
     * Rows now shown. The list is null until the first SEARCH_DATA reply and is replaced whole by
     * each later one.
     */
    private List<IndexBean> list;
    private AddAdapter addAdapter;
    /**
     * Value of the "tag" extra from the starting intent; "add" and "search" are the two values
     * this class acts on.
     */
    private String tag;
    /**
     * Last text typed in the search field, reused by onRefresh and onLoad; null if nothing has
     * been typed yet.
     */
    private String keyword;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MsgConstant.SEARCH_DATA:
                try {
                    Log.d("LOG", "-----查找小姐妹----" + msg.obj);
                    // msg.obj is a String holding the result array; a string that is not an array
                    // is only logged.
                    JSONArray array = new JSONArray((String) msg.obj);
                    Log.d("LOG", "--array---" + array.toString());
                    if (array.length() == 0) {
                        refresh_recy.setRefreshing(false);
                        // no matches for this keyword: the last keyword's rows go too
                        SearchArray(array);
                        ShowToast("已加载全部数据");
                    } else {
                        // The grid container is made visible only once rows arrive; an empty reply
                        // leaves its visibility as it was.
                        refresh_gridView.setVisibility(View.VISIBLE);
                        SearchArray(array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case MsgConstant.ADD_SISTER:
                // The add reply's obj is shown as the toast text without any parsing.
                ShowToast((String) msg.obj);
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Builds a fresh list from the array rather than appending to the old one, then a new adapter
     * over it, so the grid holds only this reply's rows. An empty array gives an empty grid.
     */
    private void SearchArray(JSONArray jsArray) {
        list = new ArrayList<>();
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
        }
        Log.d("LOG", "---list    ---" + list.toString());
        // list and addAdapter are set here together, so whenever list is non-null addAdapter is
        // too, which onRefresh relies on when it notifies without a check.
        addAdapter = new AddAdapter(list);
        gridView.setAdapter(addAdapter);
        gridView.setNumColumns(1);
        // The click listener is set again with each new adapter, and onItemClick reads list, which
        // now matches the rows shown.
        gridView.setOnItemClickListener(this);
        refresh_recy.setRefreshing(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sister);
        registerMessages(MSG);
        // initView runs first, so the title chosen from the tag in initData replaces the default
        // that initView sets.
        initView();
        initData();
    }

    private void initData() {
        tag = getIntent().getStringExtra("tag");
        if (tag.equals("add")) {
            head_title.setText("添加小姐妹");
        } else if (tag.equals("search")) {
            head_title.setText("搜索小姐妹");
        }
        // Each edit triggers a search for the whole text so far, so typing five characters sends
        // five requests.
        choice_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString();
                // Emptying the field hides the clear button and sends no request; the rows already
                // shown stay.
                if (TextUtils.isEmpty(keyword)) {
                    clearBtn.setVisibility(View.GONE);
                } else {
                    SearchData(keyword);
                    clearBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Nothing is returned here: this class handles search results only in the SEARCH_DATA branch
     * of handleMessage.
     */
    private void SearchData(String searchStr) {//搜索
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "1054");
        JSONObject js_request = new JSONObject();
        try {
            // page is never changed in this class, so the page sent is always 1.
            js_request.put("page", page);
            js_request.put("my_lat", "" + DrinkApplication.getInstance().getLatitude() + "");
            js_request.put("my_lon", "" + DrinkApplication.getInstance().getLongitude() + "");
            // A null searchStr, as onRefresh sends before anything is typed, makes put drop the
            // key, so search_words is left out of the request.
            js_request.put("search_words", searchStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("LOG", "---代喝师---" + js_request.toString());
        params.addBodyParameter("data", js_request.toString());
        XutilRequest.getInstance().RequestInfo(params);
    }

    /**
     * Sends action 1056 with the given id as "did"; this class shows add replies through the
     * ADD_SISTER branch.
     */
    private void AddSister(String addStr) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "1056");
        JSONObject js_request = new JSONObject();
        try {
            js_request.put("did", addStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addBodyParameter("data", js_request.toString());
        XutilRequest.getInstance().RequestInfo(params);
    }

    private void initView() {
        // Default title, overwritten by initData when the tag is "search".
        head_title.setText("添加小姐妹");
        refresh_recy.setFirstIndex(MsgConstant.First_Page);
        refresh_recy.setOnRefreshListener(this);
        gridView.setNumColumns(1);
    }

    @Event({R.id.back, R.id.choice_clear})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.choice_clear:
                // Setting empty text also fires afterTextChanged, which hides the clear button and
                // sends no search.
                choice_search.setText("");
                // no results may have arrived yet
                if (list != null) {
                    // addAdapter was built over this same list, so clearing it plus
                    // notifyDataSetChanged empties the grid.
                    list.clear();
                }
                if (addAdapter != null) {
                    addAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private int page = MsgConstant.First_Page;

    @Override
    public void onRefresh(int index) {
        if (list != null) {
            // emptied in place, so the grid and a tap read the same rows until the reply
            list.clear();
            addAdapter.notifyDataSetChanged();
        }
        SearchData(keyword);
    }

    @Override
    public void onLoad(int index) {
        SearchData(keyword);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IndexBean bean = list.get(position);
        SharedPreferences sharedPreferences = getSharedPreferences("infodata", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("id", bean.getId());
        editor.putString("dis", bean.getDistance());
        editor.putString("is_workon", bean.getIs_workon());
        // commit finishes writing before the detail screen is started.
        editor.commit();
        startActivity(new Intent(this, InfoDetailActivity.class));
    }

    /**
     * Keeps the caller's list by reference, not a copy, so getCount and getView read it live.
     */
    class AddAdapter extends BaseAdapter {
        private List<IndexBean> list;

        public AddAdapter(List<IndexBean> list) {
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
            // Row ids are positions, so they carry no meaning once the list is swapped.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d("LOG", "---list    ---" + list.toString());
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AddSisterActivity.this).inflate(R.layout.add_search_sister, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.head_image = (ImageView) convertView.findViewById(R.id.index_image);
            holder.index_age = (TextView) convertView.findViewById(R.id.index_age);
            holder.index_hot = (TextView) convertView.findViewById(R.id.index_hot);
            holder.index_name = (TextView) convertView.findViewById(R.id.index_name);
            holder.index_msg = (TextView) convertView.findViewById(R.id.index_msg);
            holder.add_bt = (Button) convertView.findViewById(R.id.add_bt);
            final IndexBean bean = list.get(position);
            holder.index_age.setText(bean.getAge());
            holder.index_name.setText(bean.getNick_name());
            holder.index_hot.setText(bean.getHot_level());
            // tag is read from the activity at bind time. For "add", each bind sets a fresh
            // listener that captures this row's bean, so a recycled row's button adds the person
            // it now shows.
            if (tag.equals("add")) {
                holder.add_bt.setVisibility(View.VISIBLE);
                holder.add_bt.setClickable(true);
                holder.add_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddSister(bean.getId());
                    }
                });
            } else if (tag.equals("search")) {
                // In search mode the button is hidden and not clickable. A tag that is neither
                // "add" nor "search" leaves the button as the inflated layout or an earlier bind
                // left it.
                holder.add_bt.setVisibility(View.GONE);
                holder.add_bt.setClickable(false);
            }

            // avatar_src is appended to the server host, so it is used as a path on that host.
            Picasso.with(AddSisterActivity.this).load("https://www.app-backend.example" + bean.getAvatar_src()).into(holder.head_image);

            return convertView;
        }

        class ViewHolder {
            ImageView head_image;
            TextView index_age;
            TextView index_hot;
            TextView index_msg;
            TextView index_name;
            Button add_bt;
        }

        /**
         * Appends only when both lists exist and mList has rows, but notifies in every case.
         */
        public void addAll(List<IndexBean> mList) {
            if (this.list != null && mList != null) {
                if (!mList.isEmpty()) {
                    this.list.addAll(mList);
                }
            }
            notifyDataSetChanged();
        }


        /**
         * Empties the held list in place; for the adapter built in SearchArray, that is the
         * activity's own list.
         */
        public void removeAll() {
            this.list.clear();
            notifyDataSetChanged();
        }
    }
}
