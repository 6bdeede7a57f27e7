/*
 * Shows three lists for the user: current sisters in a swipe list with a delete action, requests
 * received in sister_list1, and requests sent in sister_list2. initData rebuilds all three
 * adapters empty and posts action 1055. The MY_SISTER reply is a JSON object whose "sisters",
 * "add_me" and "my_add" arrays fill those lists. Swiping a row to delete stores its index in pos
 * and posts action 1058 with the row's did; DELETE_SISTER then removes that row. IS_SISTER shows
 * the message text and reloads everything. Pull to refresh only updates the refresh time after two
 * seconds and does not fetch again.
 */
package com.zenrira.dddh.mine.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.http.RequestParams;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.mine.adapter.AddAdapter;
import com.zenrira.dddh.mine.adapter.AddMeSisterAdapter;
import com.zenrira.dddh.mine.adapter.MySisterAdapter;
import com.zenrira.dddh.mine.bean.AddMeSister;
import com.zenrira.dddh.mine.bean.MyAddBean;
import com.zenrira.dddh.mine.bean.MySisterBean;
import com.zenrira.dddh.pullswipelistview.pulltorefresh.RefreshTime;
import com.zenrira.dddh.pullswipelistview.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.zenrira.dddh.pullswipelistview.swipemenulistview.SwipeMenu;
import com.zenrira.dddh.pullswipelistview.swipemenulistview.SwipeMenuCreator;
import com.zenrira.dddh.pullswipelistview.swipemenulistview.SwipeMenuItem;
import com.zenrira.dddh.request.CommonUtil;
import com.zenrira.dddh.request.XutilRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MySisterActivity extends SwipBackActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    //滑动
    @ViewInject(R.id.swipe_list)
    private PullToRefreshSwipeMenuListView swipeList;
    private MySisterAdapter mAdapter;
    private List<MySisterBean> list;
    private Handler mHandler;
    @ViewInject(R.id.sister_list1)
    private ListView sister_list1;
    private AddMeSisterAdapter addMeAdapter;
    private List<AddMeSister> addMeList;
    @ViewInject(R.id.sister_list2)
    private ListView sister_list2;
    private AddAdapter myAddAdapter;
    private List<MyAddBean> myAddList;
    /**
     * Index of the row whose delete was requested most recently; DELETE_SISTER removes list[pos],
     * so it must still point at that row when the reply comes.
     */
    private int pos;

    /**
     * The codes registered in onCreate; handleMessage reacts only to these.
     */
    private static final int[] MSG = new int[]{MsgConstant.MY_SISTER, MsgConstant.DELETE_SISTER, MsgConstant.IS_SISTER};

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MsgConstant.MY_SISTER:
                Log.d("LOG", "----我的---" + msg.obj);
                try {
                    JSONObject jsObj = new JSONObject((String) msg.obj);
                    // getJSONArray throws when a key is absent, so a reply missing any of the
                    // three arrays fills none of the lists.
                    JSONArray sisters = jsObj.getJSONArray("sisters");
                    JSONArray addMe = jsObj.getJSONArray("add_me");
                    JSONArray myAdd = jsObj.getJSONArray("my_add");
                    // Empty arrays are skipped, which leaves that list empty because initData
                    // already cleared it.
                    if (sisters.length() != 0) {
                        KeepInfo(sisters);
                    }
                    if (addMe.length() != 0) {
                        AddInfo(addMe);
                    }
                    if (myAdd.length() != 0) {
                        MyAddInfo(myAdd);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case MsgConstant.IS_SISTER:
                ShowToast((String) msg.obj);
                initData();
                break;
            case MsgConstant.DELETE_SISTER:
                ShowToast("删除小姐妹成功");
                // Removes by the stored index, not by did, so the list must not have been reloaded
                // between the request and this reply.
                list.remove(pos);
                mAdapter.notifyDataSetChanged();
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Builds a MySisterBean from five string fields of each object; an element that is not an
     * object is skipped. The adapter is refreshed once after the loop.
     */
    private void KeepInfo(JSONArray jaArray) {
        for (int i = 0; i < jaArray.length(); i++) {
            Log.d("LOG", "----" + jaArray.toString());
            try {
                JSONObject jsonObj = jaArray.getJSONObject(i);
                String uid = CommonUtil.jsonParserString(jsonObj, "uid");
                String login_nickname = CommonUtil.jsonParserString(jsonObj, "login_nickname");
                String login_avtar = CommonUtil.jsonParserString(jsonObj, "login_avtar");
                String person_desc = CommonUtil.jsonParserString(jsonObj, "person_desc");
                String did = CommonUtil.jsonParserString(jsonObj, "did");
                MySisterBean bean = new MySisterBean(uid, login_nickname, login_avtar, person_desc, did);
                list.add(bean);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same shape as KeepInfo, except the id comes from "add_id" and is passed in the position
     * where the others pass "did".
     */
    private void AddInfo(JSONArray jaArray) {
        for (int i = 0; i < jaArray.length(); i++) {
            Log.d("LOG", "----" + jaArray.toString());
            try {
                JSONObject jsonObj = jaArray.getJSONObject(i);
                String uid = CommonUtil.jsonParserString(jsonObj, "uid");
                String login_nickname = CommonUtil.jsonParserString(jsonObj, "login_nickname");
                String login_avtar = CommonUtil.jsonParserString(jsonObj, "login_avtar");
                String person_desc = CommonUtil.jsonParserString(jsonObj, "person_desc");
                String did = CommonUtil.jsonParserString(jsonObj, "add_id");
                AddMeSister bean = new AddMeSister(uid, login_nickname, login_avtar, person_desc, did);
                addMeList.add(bean);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        addMeAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the same five fields as KeepInfo, including "did", into MyAddBean rows for requests
     * this user sent.
     */
    private void MyAddInfo(JSONArray jaArray) {
        for (int i = 0; i < jaArray.length(); i++) {
            Log.d("LOG", "----" + jaArray.toString());
            try {
                JSONObject jsonObj = jaArray.getJSONObject(i);
                String uid = CommonUtil.jsonParserString(jsonObj, "uid");
                String login_nickname = CommonUtil.jsonParserString(jsonObj, "login_nickname");
                String login_avtar = CommonUtil.jsonParserString(jsonObj, "login_avtar");
                String person_desc = CommonUtil.jsonParserString(jsonObj, "person_desc");
                String did = CommonUtil.jsonParserString(jsonObj, "did");
                MyAddBean bean = new MyAddBean(uid, login_nickname, login_avtar, person_desc, did);
                myAddList.add(bean);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        myAddAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sister);
        // Registers the codes before initData sends the list request.
        registerMessages(MSG);
        initView();
        initData();


    }

    /**
     * Each call makes new lists and adapters for all three views, so a reload replaces rows
     * instead of duplicating them. It also re-registers this activity as the pull listener.
     */
    private void initData() {
        //小姐妹列表
        list = new ArrayList<MySisterBean>();
        mAdapter = new MySisterAdapter(this, list);
        swipeList.setAdapter(mAdapter);
        swipeList.setPullRefreshEnable(true);
        swipeList.setPullLoadEnable(true);
        swipeList.setXListViewListener(this);
        // Created here because onRefresh posts its delayed runnable on it; onRefresh must not run
        // before initData.
        mHandler = new Handler();
        //1.接受小姐妹请求
        addMeList = new ArrayList<AddMeSister>();
        addMeAdapter = new AddMeSisterAdapter(this, addMeList);
        sister_list1.setAdapter(addMeAdapter);
        //2.我的请求
        myAddList = new ArrayList<MyAddBean>();
        myAddAdapter = new AddAdapter(this, myAddList);
        sister_list2.setAdapter(myAddAdapter);


        if (isNetworkConnected()) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "1055");
            XutilRequest.getInstance().RequestInfo(params);
        } else {
            ShowToast(R.string.network_unavailable);
        }
    }

    /**
     * Gives every swipe row one delete item and maps its click to DeleteSister for that row's did.
     */
    private void initView() {
        //滑动
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(MySisterActivity.this);
                deleteItem.setBackground(R.color.bg_color);
                // 70 dp is converted to pixels; at density 2.0 it becomes 140 px.
                deleteItem.setWidth(dp2px(70));
                deleteItem.setEnd("删除");
                deleteItem.setEndSize(18);
                deleteItem.setEndColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        swipeList.setMenuCreator(creator);

        swipeList.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, the delete button.
                switch (index) {
                    case 0:
                        pos = position;
                        DeleteSister(list.get(position).getDid());
                        break;
                }
            }
        });
        // set SwipeListener
        swipeList.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                Log.d("LOG", "onSwipeStart: ");
            }

            @Override
            public void onSwipeEnd(int position) {
                Log.d("LOG", "onSwipeEnd: ");
            }
        });

        swipeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, so normal click handling still
                // runs.
                return false;
            }
        });
    }

    //删除小姐妹
    private void DeleteSister(String didStr) {
        // Sends {"did": didStr} as the data field with action 1058; offline, only a toast is shown
        // and the row stays.
        if (isNetworkConnected()) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "1058");
            JSONObject js_request = new JSONObject();
            try {
                js_request.put("did", didStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.addBodyParameter("data", js_request.toString());
            XutilRequest.getInstance().RequestInfo(params);
        } else {
            ShowToast(R.string.network_unavailable);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads all three lists whenever the user returns here, for example after
        // AddSisterActivity.
        initData();
    }

    @Event({R.id.sister_back, R.id.sister_search, R.id.sister_add})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.sister_back:
                finish();
                break;
            case R.id.sister_search:
                // Search and add open the same screen; only the "tag" extra ("search" or "add")
                // tells it which mode to use.
                startActivity(new Intent(this, AddSisterActivity.class).putExtra("tag", "search"));
                break;
            case R.id.sister_add:
                startActivity(new Intent(this, AddSisterActivity.class).putExtra("tag", "add"));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // After a 2000 ms delay it stores the current time as "MM-dd HH:mm" through RefreshTime
        // and ends the pull. No data is requested again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(MySisterActivity.this, df.format(new Date()));
                onLoad();
            }
        }, 2000);
    }

    /**
     * Shows the stored refresh time and stops both the refresh and load-more indicators.
     */
    private void onLoad() {
        swipeList.setRefreshTime(RefreshTime.getRefreshTime(this));
        swipeList.stopRefresh();
        swipeList.stopLoadMore();
    }

    @Override
    public void onLoadMore() {
        // Stops both indicators at once without saving a new time, so the time shown is whatever
        // onRefresh saved last.
        swipeList.setRefreshTime(RefreshTime.getRefreshTime(this));
        swipeList.stopRefresh();
        swipeList.stopLoadMore();
    }

    /**
     * Converts dp to pixels with the screen's display metrics and truncates the result to an int.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
