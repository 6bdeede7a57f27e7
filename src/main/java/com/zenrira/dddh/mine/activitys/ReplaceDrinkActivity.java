/*
 * Shows the user's working state as a switch plus label, three order-count badges and a horizontal
 * strip of avatars, and lets the switch change that state on the server. onCreate registers the
 * codes in MSG, then initData builds an empty list and adapter and posts an action 1051 request
 * through XutilRequest. ISDHS messages carrying a JSON string reach handleMessage, which hands
 * them to KeepInfo(String). That method sets the switch, label and badges and passes the "sisters"
 * array to KeepInfo(JSONArray), which fills the list initData created. Toggling the switch posts
 * action 1052 through ChangeStatus.
 */
package com.zenrira.dddh.mine.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.ActivityHelper;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.mine.adapter.ShowImageAdapter;
import com.zenrira.dddh.mine.bean.DrinkBean;
import com.zenrira.dddh.request.CommonUtil;
import com.zenrira.dddh.request.XutilRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我是代喝师
 *
 */
public class ReplaceDrinkActivity extends SwipBackActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Message codes handed to registerMessages in onCreate; only ISDHS has a case in
	 * handleMessage, and any other code goes straight to the base class handler.
	 */
	private static final int[] MSG = { MsgConstant.ISDHS, MsgConstant.CHANGE_ISDHS };
	private int IsChangeStatus;
	@ViewInject(R.id.header_title)
	private TextView head_title;
	@ViewInject(R.id.rep_status)
	private TextView rep_status;
	@ViewInject(R.id.rep_switch)
	private Switch rep_switch;
	@ViewInject(R.id.drink_text1)
	private TextView drink_text1;
	@ViewInject(R.id.drink_text2)
	private TextView drink_text2;
	@ViewInject(R.id.drink_text3)
	private TextView drink_text3;
	@ViewInject(R.id.rep_list)
	private RecyclerView rep_list;
	private ShowImageAdapter adapter;
	private List<DrinkBean> list;

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MsgConstant.ISDHS:
			Log.d("LOG", "-----我是代喝师---" + msg.obj);
			KeepInfo((String) msg.obj);
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Parses the reply in a fixed order: work state first, then the three counts, then the avatar
	 * array, then the badges. A work_on other than 0 or 1 leaves the switch and label as they
	 * were.
	 */
	private void KeepInfo(String info) {
		try {
			JSONObject jsonObject = new JSONObject(info);
			int work_on = CommonUtil.jsonParserInt(jsonObject,
					"work_on");
			if (work_on == 0) {
				rep_status.setText("休息中");
				// The switch listener is already attached, so when this differs from the current
				// state onCheckedChanged runs and posts the same value back through ChangeStatus.
				rep_switch.setChecked(false);
				IsChangeStatus = 0;
			} else if (work_on == 1) {
				rep_status.setText("可接单");
				rep_switch.setChecked(true);
				IsChangeStatus = 1;
			}
			int wait_pay = CommonUtil.jsonParserInt(jsonObject,
					"wait_pay");
			int in_process = CommonUtil.jsonParserInt(jsonObject,
					"in_process");
			int wait_discus = CommonUtil.jsonParserInt(jsonObject,
					"wait_discus");
			// getJSONArray throws when "sisters" is absent or not an array, and the catch then
			// skips every badge update below, leaving the old counts on screen.
			JSONArray jsonArray = jsonObject.getJSONArray("sisters");
			if (jsonArray.length() != 0) {
				KeepInfo(jsonArray);
			}
			// A zero count hides the badge, so a reload after the orders were handled clears it.
			if (wait_pay != 0) {
				drink_text1.setText("" + wait_pay);
				drink_text1.setVisibility(View.VISIBLE);
			} else {
				drink_text1.setVisibility(View.INVISIBLE);
			}
			if (in_process != 0) {
				drink_text2.setText("" + in_process);
				drink_text2.setVisibility(View.VISIBLE);
			} else {
				drink_text2.setVisibility(View.INVISIBLE);
			}
			if (wait_discus != 0) {
				drink_text3.setText("" + wait_discus);
				drink_text3.setVisibility(View.VISIBLE);
			} else {
				drink_text3.setVisibility(View.INVISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one DrinkBean per entry without clearing the list, so a reload avoids duplicates
	 * only because initData replaced the list first; the adapter is notified once, after the loop.
	 */
	private void KeepInfo(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.optJSONObject(i);
			String uid = CommonUtil.jsonParserString(jsonObject,
					"uid");
			String avatar_src = CommonUtil.jsonParserString(jsonObject,
					"avatar_src");
			DrinkBean bean = new DrinkBean(uid, avatar_src);
			list.add(bean);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replace_drink);
		DrinkApplication.getInstance().addActivity(this);
		registerMessages(MSG);
		initData();
	}

	private void initData() {
		head_title.setText("我是代喝师");
		rep_switch.setOnCheckedChangeListener(this);
		list = new ArrayList<DrinkBean>();
		adapter = new ShowImageAdapter(list, this);
		rep_list.setAdapter(adapter);
		// One row that scrolls sideways.
		rep_list.setLayoutManager(new StaggeredGridLayoutManager(1,
				StaggeredGridLayoutManager.HORIZONTAL));
		LoadMyInfo();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the list and adapter and reloads, so state and counts refresh when the user
		// comes back, for example from PriceManagerActivity.
		initData();
	}

	/**
	 * 加载我是代喝师的信息
	 */
	private void LoadMyInfo() {
		if (isNetworkConnected()) {
			ActivityHelper.hideSoftInput(this);
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "1051");
			XutilRequest.getInstance().RequestInfo(params);
		} else {
			ShowToast(R.string.network_unavailable);
		}
	}

	/**
	 * xUtils binds these three view ids to this method through the annotation.
	 */
	@Event({ R.id.back, R.id.rep_rel4, R.id.rep_rel2 })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.rep_rel2:
			startActivity(new Intent(this, PriceManagerActivity.class));
			break;
		case R.id.rep_rel4:
			startActivity(new Intent(this, MySisterActivity.class));
			break;
		}
	}

	/**
	 * 修改工作状态 0：休息 1：上班
	 * 
	 * @param status
	 */
	private void ChangeStatus(int status) {
		if (isNetworkConnected()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "1052");
			JSONObject js_request = new JSONObject();
			try {
				// The status is sent as a string, so ChangeStatus(1) sends data {"is_workon":"1"}.
				js_request.put("is_workon", "" + status);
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
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The label changes at once, before and regardless of the request's outcome; offline it
		// still flips while only a toast appears.
		if (isChecked) {
			rep_status.setText("可接单");
			ChangeStatus(1);
		} else {
			rep_status.setText("休息中");
			ChangeStatus(0);
		}
	}

}
