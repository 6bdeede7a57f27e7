/*
 * Fetches pages of people from the server, ordered by distance, and fills a one-column grid.
 * initData posts the request for the current page. When success is 1, the reply's data string is
 * sent through MessageProxy under INDEX_SECOND, the code handleMessage switches on, and AddInfo
 * appends each entry. Any other outcome shows a toast and calls LoadFailed. onRefresh starts over
 * from the first page and onLoad asks for the next page. A tap copies the chosen entry into the
 * "infodata" preferences before InfoDetailActivity opens.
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
import com.zenrira.dddh.index.adapter.IndexBean;
import com.zenrira.dddh.index.adapter.SecondAdapter;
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
 * Shows a one-column list requested with orderby "distance". Pages are counted in page and
 * appended as they arrive.
 */
public class SecondIndexFragment extends BaseFragment implements
		SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.grid_view)
	private GridView gridView;
	@ViewInject(R.id.refresh_grid)
	private SwipyRefreshLayout refresh_recy;

	/**
	 * Built in initView over the same list object, so the grid shows list changes after
	 * notifyDataSetChanged.
	 */
	private SecondAdapter adapter;
	private List<IndexBean> list;
	/**
	 * The page number sent with each request. onLoad raises it, onRefresh resets it, and
	 * LoadFailed lowers it, but never below First_Page.
	 */
	private int page = MsgConstant.First_Page;

	/**
	 * Reply codes this fragment registers for in onCreateView.
	 */
	private static final int[] MSG = { MsgConstant.INDEX_SECOND };

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MsgConstant.INDEX_SECOND:
			try {
				// msg.obj is the "data" string from the response. If it is not a JSON array, the
				// page counts as not loaded (LoadFailed).
				JSONArray array = new JSONArray((String) msg.obj);
				Log.d("LOG", "--array---" + array.toString());
				// An empty page is read as the end of the data. The page has already been
				// raised by onLoad, so the next load asks for the page after that.
				if (array.length() == 0) {
					refresh_recy.setRefreshing(false);
					ShowToast("已加载全部数据");
				} else {
					// Appends to the list the user already sees and does not replace it. Only
					// onRefresh clears earlier pages.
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
	 * Turns each array element into an IndexBean by reading twelve keys. For each element it adds
	 * the bean to the shared list, refreshes the grid and stops the spinner.
	 */
	private void AddInfo(JSONArray jsArray) {
		for (int i = 0; i < jsArray.length(); i++) {
			// optJSONObject gives null for an element that is not a JSON object.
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
		View view = inflater.inflate(R.layout.fragment_second_index, container,
				false);
		// The reply code is registered before initData sends the first request.
		registerMessages(MSG);
		x.view().inject(this, view);
		initView();
		initData();
		return view;
	}

	private void initView() {
		list = new ArrayList<IndexBean>();
		// The refresh layout starts from the same first page value as page.
		refresh_recy.setFirstIndex(MsgConstant.First_Page);
		refresh_recy.setOnRefreshListener(this);
		adapter = new SecondAdapter(getActivity(), list);
		gridView.setAdapter(adapter);
		gridView.setNumColumns(1);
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
			// Latitude and longitude are joined to "" so they are sent as strings.
			js_request.put("my_lat", "" + DrinkApplication.getInstance().getLatitude());
			js_request.put("my_lon", "" + DrinkApplication.getInstance().getLongitude());
			js_request.put("orderby", "distance");
			js_request.put("city", DrinkApplication.getInstance().getCity());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("LOG", "---代喝师---" + js_request.toString());
		// The whole request goes as one JSON text in the data field, marked by is_json_string set
		// to 1.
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
							// The server message is URL-decoded as UTF-8, so percent escapes
							// become characters and a plus sign becomes a space before the toast
							// shows it.
							msg = URLDecoder.decode(
									CommonUtil.jsonParserString(jsonObject, "msg"), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Only success equal to 1 passes data on. Every other value is treated as
						// a failed page.
						if (success == 1) {
							MessageProxy.sendMessage(MsgConstant.INDEX_SECOND,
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
		// The list is cleared and the grid is notified before the new request, so old rows do not
		// stay next to the fresh first page.
		list.clear();
		adapter.notifyDataSetChanged();
		page = MsgConstant.First_Page;
		initData();
	}

	@Override
	public void onLoad(int index) {
		// The page is raised before the request is built so the new number is sent. LoadFailed
		// undoes this if the page fails.
		page++;
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the list directly because the adapter is built on this same list.
		IndexBean bean = list.get(position);
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("infodata",
				Context.MODE_PRIVATE).edit();
		editor.putString("id", bean.getId());
		// Keeps the first four characters of the distance, so "12.345" is stored as "12.3". A
		// value of "1.5" is stored unchanged.
		if (bean.getDistance().length() > 4) {
			editor.putString("dis", bean.getDistance().substring(0, 4));
		} else {
			editor.putString("dis", bean.getDistance());
		}
		editor.putString("is_workon", bean.getIs_workon());
		editor.putString("age", "" + bean.getAge());
		editor.putString("love", "" + bean.getHot_level());
		editor.putString("nick_name", "" + bean.getNick_name());
		editor.putString("name", "" + bean.getNick_name());
		editor.putString("image", "" + bean.getAvatar_src());
		// commit writes synchronously, so the values are saved before InfoDetailActivity starts.
		editor.commit();
		startActivity(new Intent(getActivity(), InfoDetailActivity.class));
	}
}
