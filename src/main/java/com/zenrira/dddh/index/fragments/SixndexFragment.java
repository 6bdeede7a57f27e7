/*
 * Loads people from the server with orderby "free" and shows them two to a row with IndexAdapter.
 * The layout is fragment_first_index. initData sends the request for the current page. A reply
 * with success 1 passes its data string through MessageProxy as INDEX_SIX, and handleMessage
 * parses it and hands it to AddInfo, which grows the list. Every other result shows a toast and
 * calls LoadFailed. onRefresh clears the list and reloads from First_Page, while onLoad moves one
 * page ahead. A tapped entry's fields are saved to "infodata" before InfoDetailActivity is
 * started.
 */
package com.zenrira.dddh.index.fragments;

import android.content.Context;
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

public class SixndexFragment extends BaseFragment implements
		SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.grid_view)
	private GridView gridView;
	@ViewInject(R.id.refresh_grid)
	private SwipyRefreshLayout refresh_recy;
	/**
	 * Wraps the same list object that AddInfo and onRefresh change. Changes appear after
	 * notifyDataSetChanged.
	 */
	private IndexAdapter adapter;
	private List<IndexBean> list;
	/**
	 * The current page, starting at First_Page. onLoad raises it, onRefresh resets it, and
	 * LoadFailed lowers it, but not below First_Page.
	 */
	private int page = MsgConstant.First_Page;
	/**
	 * The single reply code this fragment registers for.
	 */
	private static final int[] MSG = { MsgConstant.INDEX_SIX };

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {

		case MsgConstant.INDEX_SIX:
			try {
				// msg.obj holds the response "data" string. Text that is not a JSON array counts
				// as a page not loaded (LoadFailed).
				JSONArray array = new JSONArray((String) msg.obj);
				Log.d("LOG", "--array---" + array.toString());
				// An empty array stops the spinner and shows a toast. The page raised by onLoad is
				// not taken back here, so a later load asks for the page after it.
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
	 * For each array element it reads twelve string keys into an IndexBean, adds the bean to the
	 * list, notifies the grid and stops the spinner.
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
			IndexBean bean = new IndexBean(nick_name, avatar_src, distance,
					hot_level, jiuliang, age, live_msg, fav_level, did,
					user_sex, xingge, is_workon);
			list.add(bean);
			adapter.notifyDataSetChanged();
			refresh_recy.setRefreshing(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_first_index, container,
				false);
		// Registration comes before initData, so INDEX_SIX is registered before any request goes
		// out.
		registerMessages(MSG);
		x.view().inject(this, view);
		initView();
		initData();
		return view;
	}

	private void initView() {
		list = new ArrayList<IndexBean>();
		// The first index given to the refresh layout matches the start value of page.
		refresh_recy.setFirstIndex(MsgConstant.First_Page);
		refresh_recy.setOnRefreshListener(this);
		adapter = new IndexAdapter(getActivity(), list);
		gridView.setAdapter(adapter);
		// Two columns. The adapter is set before the column count and the click listener.
		gridView.setNumColumns(2);
		gridView.setOnItemClickListener(this);

	}

	private void initData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "1007");
		JSONObject js_request = new JSONObject();
		try {
			js_request.put("list_type", "DL");
			js_request.put("page", page);
			// The location is sent as text by joining it to "".
			js_request.put("my_lat", "" + DrinkApplication.getInstance().getLatitude());
			js_request.put("my_lon", "" + DrinkApplication.getInstance().getLongitude());
			// This orderby value is what sets these requests apart from the ones sent for the
			// other tabs in this document.
			js_request.put("orderby", "free");
			js_request.put("city", DrinkApplication.getInstance().getCity());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("LOG", "---代喝师---" + js_request.toString());
		params.addBodyParameter("data", js_request.toString());
		params.addBodyParameter("is_json_string", "1");
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.drinkapp.example/api", params,
				new RequestCallBack<String>() {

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
							// The msg text is URL-decoded as UTF-8 before the toast shows it. A
							// plus sign becomes a space.
							msg = URLDecoder.decode(
									CommonUtil.jsonParserString(jsonObject, "msg"), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Data is forwarded only for success equal to 1. Any other value shows the
						// decoded msg and undoes the page step.
						if (success == 1) {
							MessageProxy.sendMessage(MsgConstant.INDEX_SIX,
									success, data);
						} else {
							Toast.makeText(DrinkApplication.getContext(), msg,
									Toast.LENGTH_SHORT).show();
							LoadFailed();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ShowToast("服务器请求出错");
						LoadFailed();
						Log.d("LOG", "请求错误---> " + msg + "HttpExc---"
								+ error.toString());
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
	public void onRefresh(int index) {
		list.clear();
		adapter.notifyDataSetChanged();
		// After the list is cleared, the page goes back to First_Page so the new request starts
		// from the top.
		page = MsgConstant.First_Page;
		initData();
	}

	@Override
	public void onLoad(int index) {
		// The raised number goes into the request that initData builds. A failed reply lowers it
		// again.
		page++;
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list and the adapter hold the same items, so position selects the tapped bean.
		IndexBean bean = list.get(position);
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("infodata",
				Context.MODE_PRIVATE).edit();
		editor.putString("id", bean.getId());
		// A longer distance is cut to four characters, for example "3.1415" becomes "3.14".
		// Shorter values are kept as they are.
		if (bean.getDistance().length() > 4) {
			editor.putString("dis", bean.getDistance().substring(0, 4));
		} else {
			editor.putString("dis", bean.getDistance());
		}
		editor.putString("is_workon", bean.getIs_workon());
		editor.putString("age", "" + bean.getAge());
		editor.putString("love", "" + bean.getHot_level());
		editor.putString("name", "" + bean.getNick_name());
		editor.putString("nick_name", "" + bean.getNick_name());
		editor.putString("image", "" + bean.getAvatar_src());
		// commit saves synchronously, before the detail activity is started.
		editor.commit();
		startActivity(new Intent(getActivity(), InfoDetailActivity.class));
	}
}
