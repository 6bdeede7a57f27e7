/*
 * Hosts the four bottom tabs and loads the system configuration once per creation. initData sends
 * an action 1000 request; the reply, handled as a SET_RESULT message, carries a JSON object whose
 * six string arrays (wine, tag, good, jiuliang, interest, service) are copied into lists, wrapped
 * in a TotalBean, appended to totalList and handed to DrinkApplication. initView builds a
 * FragmentTabManager over the four fragments, keyed by class name, and onClick switches among
 * them. onKeyDown needs two back presses within two seconds to finish.
 */
package com.zenrira.dddh.activitys;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.lidroid.xutils.http.RequestParams;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.BaseActivity;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.bean.TotalBean;
import com.zenrira.dddh.fragments.CartFragment;
import com.zenrira.dddh.fragments.FragmentTabManager;
import com.zenrira.dddh.fragments.IndexFragment;
import com.zenrira.dddh.fragments.MessListFragment;
import com.zenrira.dddh.fragments.MineFragment;
import com.zenrira.dddh.request.XutilRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MainActivity extends BaseActivity {
	@ViewInject(R.id.bt1)
	private RadioButton bt1;
	@ViewInject(R.id.bt2)
	private RadioButton bt2;
	@ViewInject(R.id.bt3)
	private RadioButton bt3;
	@ViewInject(R.id.bt4)
	private RadioButton bt4;
	private FragmentTabManager manager;
	private long mLastPressBackTime;

	private static final int[] MSG = new int[] {
			MsgConstant.SET_RESULT
	};
	/**
	 * Created in initData before the request is sent; each SET_RESULT appends one more TotalBean
	 * rather than replacing the list.
	 */
	private List<TotalBean> totalList;
	private List<String> goodList;
	private List<String> tagList;
	private List<String> jiuliangList;
	private List<String> interestList;
	private List<String> wineList;
	private List<String> serviceList;

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MsgConstant.SET_RESULT:
				Log.d("LOG", "---系统配置---" + msg.obj);
				// Fresh lists for each message, so a second reply does not mix its entries into
				// the bean built from the first.
				goodList = new ArrayList<>();
				tagList = new ArrayList<>();
				jiuliangList = new ArrayList<>();
				interestList = new ArrayList<>();
				wineList = new ArrayList<>();
				serviceList = new ArrayList<>();
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					// getJSONArray throws if any of the six keys is missing, which skips building
					// the bean but still passes totalList on below.
					JSONArray wine = jsonObject.getJSONArray("wine");
					JSONArray tag = jsonObject.getJSONArray("tag");
					JSONArray good = jsonObject.getJSONArray("good");
					JSONArray jiuliang = jsonObject.getJSONArray("jiuliang");
					JSONArray interest = jsonObject.getJSONArray("interest");
					JSONArray service = jsonObject.getJSONArray("service");
					Log.d("LOG", "---系统ser---" + service.toString());
					for (int i = 0;i<good.length();i++) {
						// Each element is cast to String, so the arrays are expected to hold
						// strings.
						goodList.add((String) good.get(i));
					}
					for (int i = 0;i<tag.length();i++) {
						tagList.add((String) tag.get(i));
					}
					for (int i = 0;i<jiuliang.length();i++) {
						jiuliangList.add((String) jiuliang.get(i));
					}
					for (int i = 0;i<interest.length();i++) {
						interestList.add((String) interest.get(i));
					}
					for (int i = 0;i<wine.length();i++) {
						wineList.add((String) wine.get(i));
					}
					for (int i = 0;i<service.length();i++) {
						serviceList.add((String) service.get(i));
					}
					// The argument order is good, interest, jiuliang, tag, wine, service, as
					// TotalBean takes them.
					TotalBean totalBean = new TotalBean(goodList,interestList,jiuliangList,tagList,wineList,serviceList);
					totalList.add(totalBean);
				}catch (JSONException e){
					e.printStackTrace();
				}
				Log.d("LOG", "----系统配置----" + totalList.toString());
				// This runs even after a JSONException, so the application then receives the list
				// as it was before this message.
				DrinkApplication.getInstance().setTotalList(totalList);
				break;
			default:
				break;
		}
		return super.handleMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DrinkApplication.getInstance().addActivity(this);
		// Registered before initData sends the request, so the SET_RESULT id is already known when
		// the reply comes back.
		registerMessages(MSG);
		initData();
		initView();
	}

	private void initData() {
		totalList = new ArrayList<>();
		if(isNetworkConnected()){
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "1000");
			//系统配置 1000
			XutilRequest.getInstance().RequestInfo(params);
		}else{
			ShowToast(getString(R.string.network_unavailable));
		}

	}

	private void initView() {
		List<FragmentTabManager.FragmentTab> items = new ArrayList<FragmentTabManager.FragmentTab>();
		// Each tab's tag is the fragment's class name, the same string that setCurrent takes.
		items.add(new FragmentTabManager.FragmentTab(IndexFragment.class, null, IndexFragment.class.getName()));
		items.add(new FragmentTabManager.FragmentTab(CartFragment.class, null, CartFragment.class.getName()));
		items.add(new FragmentTabManager.FragmentTab(MessListFragment.class, null, MessListFragment.class.getName()));
		items.add(new FragmentTabManager.FragmentTab(MineFragment.class, null, MineFragment.class.getName()));
		manager = new FragmentTabManager(this, getSupportFragmentManager(), items, R.id.framework_content_container);
		//设置开始显示的页面
		manager.setCurrent(IndexFragment.class.getName());
	}

	@Event({R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4})
	private void onClick(View v) {
		int id = v.getId();
		// Only the clicked button ends up selected: for bt3, the buttons bt1, bt2 and bt4 get
		// false and bt3 gets true.
		bt1.setSelected(id == R.id.bt1);
		bt2.setSelected(id == R.id.bt2);
		bt3.setSelected(id == R.id.bt3);
		bt4.setSelected(id == R.id.bt4);

		switch (v.getId()) {
			case R.id.bt1:
				// The other three buttons are unchecked by hand, and the manager switches to the
				// fragment whose class name matches the clicked button.
				bt2.setChecked(false);
				bt3.setChecked(false);
				bt4.setChecked(false);
				manager.setCurrent(IndexFragment.class.getName());
				break;
			case R.id.bt2:
				bt1.setChecked(false);
				bt3.setChecked(false);
				bt4.setChecked(false);
				manager.setCurrent(CartFragment.class.getName());
				break;
			case R.id.bt3:
				bt2.setChecked(false);
				bt1.setChecked(false);
				bt4.setChecked(false);
				manager.setCurrent(MessListFragment.class.getName());
				break;
			case R.id.bt4:
				bt2.setChecked(false);
				bt3.setChecked(false);
				bt1.setChecked(false);
				manager.setCurrent(MineFragment.class.getName());
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// mLastPressBackTime starts at 0, so the first back press always shows the exit toast. For
		// example, presses at 10000 and 11500 ms differ by 1500, which is not over 2000, so the
		// second press finishes the activity; a press at 12500 would only show the toast again.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				long curTime = System.currentTimeMillis();
				if (curTime - mLastPressBackTime > 2000) {
					mLastPressBackTime = curTime;
					ShowToast(R.string.home_exit);
				} else {
					finish();
				}
				// Returning true consumes the back key, so the default back handling never runs
				// for it.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
