/*
 * Offers a filter panel and a keyword search over a list of people, and shows the results in a
 * one-column grid with pull-to-refresh and load-more. Filter values come from three range seek
 * bars, three mutually exclusive sex checkboxes, a radio group of tags and a checkbox grid of
 * skills, all built from the application's first TotalBean. Confirming posts them as action 1007,
 * and a successful reply is forwarded through MessageProxy as INDEX_SEVEN, where AddInfo appends
 * rows. Typing a keyword sends action 1054 through XutilRequest; handleMessage's SEARCH_DATA
 * branch then replaces the rows through SearchArray. Both paths share list, searchAdapter and
 * page, and onItemClick reads the same list to save the tapped entry before opening the detail
 * screen.
 */
package com.zenrira.dddh.index.activitys;

import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.MessageProxy;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.bean.TotalBean;
import com.zenrira.dddh.city.view.WrapHeightGridView;
import com.zenrira.dddh.index.adapter.IndexBean;
import com.zenrira.dddh.index.adapter.SearchAdapter;
import com.zenrira.dddh.request.CommonUtil;
import com.zenrira.dddh.request.XutilRequest;
import com.zenrira.dddh.swipeRefresh.SwipyRefreshLayout;
import com.zenrira.dddh.views.RangeSeekBar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索 筛选界面
 */
public class ChoiceActivity extends SwipBackActivity implements CompoundButton.OnCheckedChangeListener
		, RadioGroup.OnCheckedChangeListener, SwipyRefreshLayout.OnRefreshListener
		, AdapterView.OnItemClickListener {

	/**
	 * The four collapsible filter panels; each onClick toggle hides the other three, so at most
	 * one is open at a time.
	 */
	@ViewInject(R.id.choice_rel1)
	private RelativeLayout choice_rel1;
	@ViewInject(R.id.choice_rel3)
	private RelativeLayout choice_rel3;
	@ViewInject(R.id.choice_rel5)
	private RelativeLayout choice_rel5;
	@ViewInject(R.id.choice_rel7)
	private RelativeLayout choice_rel7;

	/**
	 * Labels that echo the current range of each seek bar and the chosen tag.
	 */
	@ViewInject(R.id.choice_age)
	private TextView choice_age;
	@ViewInject(R.id.choice_height)
	private TextView choice_height;
	@ViewInject(R.id.choice_weight)
	private TextView choice_weight;
	@ViewInject(R.id.choice_char)
	private TextView choice_char;

	/**
	 * Used as a three-way sex choice (any, "male", "female"); onCheckedChanged keeps them
	 * exclusive, since they are not in one RadioGroup.
	 */
	@ViewInject(R.id.choice_radio1)
	private RadioButton choice_radio1;
	@ViewInject(R.id.choice_radio2)
	private RadioButton choice_radio2;
	@ViewInject(R.id.choice_radio3)
	private RadioButton choice_radio3;

	@ViewInject(R.id.choice_grid)
	private WrapHeightGridView choice_grid;
	/**
	 * Filled in initData before ChoiceAdapter is attached, because the adapter reads it on every
	 * getCount and getView call.
	 */
	private List<String> GoodList;
	private ChoiceAdapter adapter;

	/**
	 * Age, height and weight ranges; their listeners in initData fill the matching start/end
	 * fields.
	 */
	@ViewInject(R.id.rsb_1)
	private RangeSeekBar rsb_1;
	@ViewInject(R.id.rsb_2)
	private RangeSeekBar rsb_2;
	@ViewInject(R.id.rsb_3)
	private RangeSeekBar rsb_3;

	/**
	 * Filled by AddRadioButton with one button per tag, each button's id being that tag's index.
	 */
	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.choice_search)//搜索
	private EditText choice_search;
	@ViewInject(R.id.choice_clear)//清空
	private ImageView clearBtn;

	/**
	 * Indexed by the checked button's id in the RadioGroup listener.
	 */
	private List<String> tagList;

	@ViewInject(R.id.grid_view)//下拉框gridView
	private GridView gridView;
	/**
	 * Shown while no results are shown; its visibility is always swapped against refresh_gridView.
	 */
	@ViewInject(R.id.choice_total)//加载的底部筛选
	private LinearLayout choice_total;
	@ViewInject(R.id.refresh_gridView)
	private LinearLayout refresh_gridView;
	@ViewInject(R.id.refresh_grid)
	private SwipyRefreshLayout refresh_recy;

	/**
	 * Page sent with both requests: onLoad raises it, LoadFailed takes it back, and onRefresh and
	 * the confirm button reset it.
	 */
	private int page = MsgConstant.First_Page;

	/**
	 * Backing list of the result grid; SearchArray swaps in a new instance with a new adapter, and
	 * AddInfo and onItemClick use whichever instance is current.
	 */
	private List<IndexBean> list;
	private SearchAdapter searchAdapter;

	/**
	 * Null until the matching bar reports a change; org.json's put drops a key whose value is
	 * null, so an untouched bar leaves its bounds out of the where object.
	 */
	private String age_start;
	private String age_end;
	private String height_begin;
	private String height_end;
	private String weight_start;
	private String weight_end;
	/**
	 * Set to the first tag by AddRadioButton and replaced when another tag is checked.
	 */
	private String XingGeDes;
	private String sex = "";

	/**
	 * Chosen skills joined by commas; starts as "" in initData, so LoadData and the checkbox
	 * listener never see null.
	 */
	private String shanchang;

	/**
	 * Message codes registered in onCreate so that replies reach handleMessage.
	 */
	private static final int[] MSG = {MsgConstant.INDEX_SEVEN, MsgConstant.SEARCH_DATA};

	@Override
	protected boolean handleMessage(Message msg) {
		// msg.obj carries the JSON array text of the reply's data field.
		switch (msg.what) {
			case MsgConstant.INDEX_SEVEN://筛选 加载

				try {
					JSONArray array = new JSONArray((String) msg.obj);
					Log.d("LOG", "--array---" + array.toString());
					// On an empty filter page the rows already loaded are kept and only the
					// spinner stops.
					if (array.length() == 0) {
						refresh_recy.setRefreshing(false);
						ShowToast("已加载全部数据");
					} else {
						// Appends to the current list rather than replacing it, which is what
						// makes load-more pages accumulate.
						AddInfo(array);
						refresh_gridView.setVisibility(View.VISIBLE);
						choice_total.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case MsgConstant.SEARCH_DATA://搜索

				try {
					JSONArray array = new JSONArray((String) msg.obj);
					Log.d("LOG", "--array---" + array.toString());
					if (array.length() == 0) {
						refresh_recy.setRefreshing(false);
						// no matches for this keyword: the last keyword's rows go too
						SearchArray(array);
						ShowToast("已加载全部数据");
					} else {
						refresh_gridView.setVisibility(View.VISIBLE);
						choice_total.setVisibility(View.GONE);
						// A non-empty search reply replaces the whole list, whatever page was
						// asked for.
						SearchArray(array);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
		return super.handleMessage(msg);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice);
		// Registers this screen with the application's activity list, alongside its other
		// activities.
		DrinkApplication.getInstance().addActivity(this);
		registerMessages(MSG);
		// initView must run before initData and before any reply, since it creates list and
		// searchAdapter, which every later method uses.
		initView();
		initData();
	}

	/**
	 * Builds a fresh list instead of clearing the old one, then binds a new adapter to it; list
	 * and searchAdapter stay paired, so later AddInfo calls and item taps use the search rows.
	 * Example: a reply of three objects gives three IndexBeans shown in one column.
	 */
	private void SearchArray(JSONArray jsArray) {
		list = new ArrayList<>();
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsonObject = jsArray.optJSONObject(i);
			String nick_name = CommonUtil.jsonParserString(jsonObject, "nick_name");
			String avatar_src = CommonUtil.jsonParserString(jsonObject, "avatar_src");
			String distance =CommonUtil.jsonParserString(jsonObject, "distance");

			String hot_level = CommonUtil.jsonParserString(jsonObject, "hot_level");
			String jiuliang = CommonUtil.jsonParserString(jsonObject, "jiuliang");
			String age = CommonUtil.jsonParserString(jsonObject, "age");
			String live_msg = CommonUtil.jsonParserString(jsonObject, "live_msg");
			String fav_level = CommonUtil.jsonParserString(jsonObject, "fav_level");
			String did = CommonUtil.jsonParserString(jsonObject, "did");
			String user_sex = CommonUtil.jsonParserString(jsonObject, "user_sex");
			String xingge = CommonUtil.jsonParserString(jsonObject, "xingge");
			String is_workon=  CommonUtil.jsonParserString(jsonObject, "is_workon");

			IndexBean bean = new IndexBean(nick_name, avatar_src, distance, hot_level, jiuliang, age, live_msg, fav_level, did, user_sex,xingge,is_workon);
			list.add(bean);
		}
		Log.d("LOG", "---list    ---" + list.toString());
		searchAdapter = new SearchAdapter(ChoiceActivity.this, list);
		gridView.setAdapter(searchAdapter);
		gridView.setNumColumns(1);
		gridView.setOnItemClickListener(this);
		refresh_recy.setRefreshing(false);

	}

	/**
	 * Relies on searchAdapter wrapping this same list instance; both are reassigned together in
	 * initView and SearchArray, so notifyDataSetChanged shows the appended rows.
	 */
	private void AddInfo(JSONArray jsArray) {
		for (int i = 0; i < jsArray.length(); i++) {
			JSONObject jsonObject = jsArray.optJSONObject(i);
			String nick_name = CommonUtil.jsonParserString(jsonObject, "nick_name");
			String avatar_src = CommonUtil.jsonParserString(jsonObject, "avatar_src");
			String distance =CommonUtil.jsonParserString(jsonObject, "distance");

			String hot_level = CommonUtil.jsonParserString(jsonObject, "hot_level");
			String jiuliang = CommonUtil.jsonParserString(jsonObject, "jiuliang");
			String age = CommonUtil.jsonParserString(jsonObject, "age");
			String live_msg = CommonUtil.jsonParserString(jsonObject, "live_msg");
			String fav_level = CommonUtil.jsonParserString(jsonObject, "fav_level");
			String did = CommonUtil.jsonParserString(jsonObject, "did");
			String user_sex = CommonUtil.jsonParserString(jsonObject, "user_sex");
			String xingge = CommonUtil.jsonParserString(jsonObject, "xingge");
			String is_workon=  CommonUtil.jsonParserString(jsonObject, "is_workon");
			IndexBean bean = new IndexBean(nick_name, avatar_src, distance, hot_level, jiuliang, age, live_msg, fav_level, did, user_sex,xingge,is_workon);
			list.add(bean);
		}
		Log.d("LOG", "---list    ---" + list.toString());
		searchAdapter.notifyDataSetChanged();
		refresh_recy.setRefreshing(false);
	}

	private void initView() {
		list = new ArrayList<>();
		// Tells the refresh layout which page number counts as the first.
		refresh_recy.setFirstIndex(MsgConstant.First_Page);// refresh查询数据起始值
		refresh_recy.setOnRefreshListener(this);
		searchAdapter = new SearchAdapter(ChoiceActivity.this, list);
		gridView.setAdapter(searchAdapter);
		gridView.setNumColumns(1);

		gridView.setOnItemClickListener(this);
	}

	private void initData() {
		// Gives the skill string a non-null start before any checkbox can change it.
		shanchang = "";
		Log.d("LOG", "--系统配置---" + DrinkApplication.getInstance().getTotalList().toString());
		rsb_1.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
			@Override
			public void onRangeChanged(RangeSeekBar view, float min, float max) {
				// The float bounds are truncated, not rounded: min 18.7 and max 30.2 show "18-30岁"
				// and store "18" and "30".
				choice_age.setText((int) min + "-" + (int) max + "岁");
				age_start = "" + (int) min;
				age_end = "" + (int) max;
			}
		});
		rsb_2.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
			@Override
			public void onRangeChanged(RangeSeekBar view, float min, float max) {
				choice_height.setText((int) min + "-" + (int) max + "cm");

				height_begin = "" + (int) min;
				height_end = "" + (int) max;
			}
		});
		rsb_3.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
			@Override
			public void onRangeChanged(RangeSeekBar view, float min, float max) {
				choice_weight.setText((int) min + "-" + (int) max + "kg");
				weight_start = "" + (int) min;
				weight_end = "" + (int) max;
			}
		});

		// Builds the tag buttons before the sex listeners are attached; AddRadioButton attaches
		// the group listener only after its initial check.
		AddRadioButton();
		choice_radio1.setOnCheckedChangeListener(this);
		choice_radio2.setOnCheckedChangeListener(this);
		choice_radio3.setOnCheckedChangeListener(this);

		// Takes the skill names from the first TotalBean, so that list must hold at least one
		// element by the time this screen opens.
		GoodList = DrinkApplication.getInstance().getTotalList().get(0).getGoodList();
		adapter = new ChoiceAdapter(this);
		choice_grid.setAdapter(adapter);
		//搜索
		choice_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				//输入前
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				//正在输入
			}

			@Override
			public void afterTextChanged(Editable s) {
				//输入后
				String keyword = s.toString();
				// Clearing the text goes back to the filter view without a request; any other edit
				// sends a search for the whole current text, with the current page.
				if (TextUtils.isEmpty(keyword)) {
					clearBtn.setVisibility(View.GONE);
					choice_total.setVisibility(View.VISIBLE);
					refresh_gridView.setVisibility(View.GONE);
				} else {
					SearchData(keyword);
					clearBtn.setVisibility(View.VISIBLE);
					refresh_gridView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	private void AddRadioButton() {
		// Requires at least one TotalBean holding at least one tag, since index 0 is read here and
		// again below.
		TotalBean totalBean = DrinkApplication.getInstance().getTotalList().get(0);
		tagList = totalBean.getTagList();
		for (int f = 0; f < tagList.size(); f++) {
			RadioButton mRadiobtn = (RadioButton) LayoutInflater.from(this).inflate(
					R.layout.radiobutton,
					radioGroup, false);
			mRadiobtn.setText(tagList.get(f));
			// Gives ids 0 to n-1, so the checked id can index tagList directly.
			mRadiobtn.setId(f);
			radioGroup.addView(mRadiobtn);
			// Checks the first button while no group listener is set, so no toast appears when the
			// screen opens.
			radioGroup.check(0);
		}
				XingGeDes = tagList.get(0);
				radioGroup.setOnCheckedChangeListener(this);

	}

	@Event(value = {R.id.choice_back, R.id.choice_right, R.id.choice_rel0, R.id.choice_rel2, R.id.choice_rel4, R.id.choice_rel6, R.id.choice_clear})
	private void onClick(View view) {
		switch (view.getId()) {

			case R.id.choice_clear:
				// Setting empty text also fires afterTextChanged, which applies the same
				// visibility changes.
				choice_search.setText("");
				clearBtn.setVisibility(View.GONE);
				refresh_gridView.setVisibility(View.GONE);
				choice_total.setVisibility(View.VISIBLE);
				break;

			case R.id.choice_back:
				this.finish();
				break;

			case R.id.choice_right://确定筛选
				// Confirming collapses every panel, empties the current list and loads the first
				// filter page with the chosen values.
				choice_rel1.setVisibility(View.GONE);
				choice_rel3.setVisibility(View.GONE);
				choice_rel5.setVisibility(View.GONE);
				choice_rel7.setVisibility(View.GONE);
				if (isNetworkConnected()) {
					list.clear();
					searchAdapter.notifyDataSetChanged();
					page = MsgConstant.First_Page;
					LoadData();
				} else {
					ShowToast(getString(R.string.network_unavailable));
				}

				break;

			case R.id.choice_rel0:
				// Accordion toggle: the other panels close and this one flips between shown and
				// hidden; the three cases below follow the same pattern.
				choice_rel3.setVisibility(View.GONE);
				choice_rel5.setVisibility(View.GONE);
				choice_rel7.setVisibility(View.GONE);
				if (choice_rel1.getVisibility() == View.VISIBLE)
					choice_rel1.setVisibility(View.GONE);
				else
					choice_rel1.setVisibility(View.VISIBLE);
				break;

			case R.id.choice_rel2:
				choice_rel1.setVisibility(View.GONE);
				choice_rel5.setVisibility(View.GONE);
				choice_rel7.setVisibility(View.GONE);
				if (choice_rel3.getVisibility() == View.VISIBLE)
					choice_rel3.setVisibility(View.GONE);
				else
					choice_rel3.setVisibility(View.VISIBLE);
				break;

			case R.id.choice_rel4:
				choice_rel3.setVisibility(View.GONE);
				choice_rel1.setVisibility(View.GONE);
				choice_rel7.setVisibility(View.GONE);
				if (choice_rel5.getVisibility() == View.VISIBLE)
					choice_rel5.setVisibility(View.GONE);
				else
					choice_rel5.setVisibility(View.VISIBLE);
				break;

			case R.id.choice_rel6:
				choice_rel3.setVisibility(View.GONE);
				choice_rel5.setVisibility(View.GONE);
				choice_rel1.setVisibility(View.GONE);
				if (choice_rel7.getVisibility() == View.VISIBLE)
					choice_rel7.setVisibility(View.GONE);
				else
					choice_rel7.setVisibility(View.VISIBLE);
				break;

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Checking one box unchecks the other two, and those calls come back here with isChecked
		// false, which no case acts on. Unchecking a box by hand leaves sex unchanged.
		switch (buttonView.getId()) {
			case R.id.choice_radio1:
				if (isChecked) {
					sex = "";
					choice_radio3.setChecked(false);
					choice_radio2.setChecked(false);
				}
				break;
			case R.id.choice_radio2:
				if (isChecked) {
					sex = "male";
					choice_radio1.setChecked(false);
					choice_radio3.setChecked(false);
				}
				break;
			case R.id.choice_radio3:
				if (isChecked) {
					sex = "female";
					choice_radio1.setChecked(false);
					choice_radio2.setChecked(false);
				}
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is one of the 0 to n-1 ids given in AddRadioButton, and it indexes tagList: id
		// 2 selects tagList.get(2).
		RadioButton tempButton = (RadioButton) findViewById(checkedId);
		ShowToast("点击的是" + tempButton.getId());
		XingGeDes = tagList.get(tempButton.getId());
		choice_char.setText(tagList.get(tempButton.getId()));
	}

	/**
	 * Shows one checkbox per entry of GoodList and keeps shanchang in step with which boxes are
	 * checked.
	 */
	class ChoiceAdapter extends BaseAdapter {

		Context mContext;

		public ChoiceAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return GoodList.size();
		}

		@Override
		public Object getItem(int position) {
			return GoodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.checkbox, parent,
						false);
				holder = new ViewHolder();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Looked up on each bind, so the holder only saves re-inflating the row, not the
			// lookup.
			holder.check_box = (CheckBox) convertView.findViewById(R.id.check_box);
			holder.check_box.setText(GoodList.get(position));
			// A new listener replaces the old one on each bind, so a recycled row edits the skill
			// at its new position.
			holder.check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						Log.d("LOG", "checkbox----" + GoodList.get(position));
						// Skills are matched whole, so "唱" is not found inside "唱歌".
						if (shanchang == null || shanchang.length() == 0 || shanchang.equals("")) {
							shanchang = GoodList.get(position);
						} else if (("," + shanchang + ",").indexOf("," + GoodList.get(position) + ",") == -1) {
							shanchang = shanchang + "," + GoodList.get(position);
						}
					} else {
						// Removal wraps in commas and cuts the match: "a,b,c" becomes ",a,c," and
						// then "a,c"; removing the only item "a" leaves "," of length 1, so the
						// result is "".
						String joined = ("," + shanchang + ",").replace("," + GoodList.get(position) + ",", ",");
						shanchang = joined.length() > 1 ? joined.substring(1, joined.length() - 1) : "";
					}
					Log.d("LOG", "---shanchang---" + shanchang);
				}
			});
			return convertView;
		}

		class ViewHolder {
			CheckBox check_box;
		}
	}

	/**
	 * Sends action 1054 with the page, the device's coordinates and the keyword; the reply is
	 * handled in handleMessage's SEARCH_DATA branch.
	 */
	private void SearchData(String searchStr) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "1054");
		JSONObject js_request = new JSONObject();
		try {
			js_request.put("page", page);
			js_request.put("my_lat", "" + DrinkApplication.getInstance().getLatitude());
			js_request.put("my_lon", "" + DrinkApplication.getInstance().getLongitude());
			js_request.put("search_words", searchStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("LOG", "---代喝师---" + js_request.toString());
		params.addBodyParameter("data", js_request.toString());
		params.addBodyParameter("is_json_string", "1");
		XutilRequest.getInstance().RequestInfo(params);
	}

	/**
	 * 筛选
	 */
	private void LoadData() {
		// Only one of the two clean-ups runs: replace turns every ",," into ",", so "a,,b" becomes
		// "a,b"; otherwise a trailing comma is cut, so "a,b," becomes "a,b".
		if(shanchang.indexOf(",,")!=-1){
			shanchang = shanchang.replace(",,",",");
		}else if(shanchang.endsWith(",")){
			shanchang = shanchang.substring(0,shanchang.length()-1);
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "1007");
		JSONObject js_request = new JSONObject();
		try {
			js_request.put("list_type", "DL");
			js_request.put("page", page);
			js_request.put("my_lat", "" + DrinkApplication.getInstance().getLatitude());
			js_request.put("my_lon", "" + DrinkApplication.getInstance().getLongitude());
			js_request.put("orderby", "hot");
			js_request.put("city", DrinkApplication.getInstance().getCity());

			// The where object gathers the filter values; any field still null is left out by put.
			JSONObject jsObj = new JSONObject();
			jsObj.put("sex", sex);
			jsObj.put("age_start", age_start);
			jsObj.put("age_end", age_end);
			jsObj.put("height_start", height_begin);
			jsObj.put("height_end", height_end);
			jsObj.put("weight_start", weight_start);
			jsObj.put("weight_end", weight_end);
			jsObj.put("xingge", XingGeDes);
			jsObj.put("shanchang", shanchang);

			js_request.put("where", jsObj);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("LOG", "---代喝师---" + js_request.toString());
		params.addBodyParameter("data", js_request.toString());
		params.addBodyParameter("is_json_string", "1");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.service-host.example/api", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(responseInfo.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// On success the data field goes to handleMessage's INDEX_SEVEN branch; any other
				// value shows the server's URL-decoded msg and takes back the page.
				int success = CommonUtil.jsonParserInt(jsonObject, "success");
				String data = CommonUtil.jsonParserString(jsonObject, "data");
				String msg = null;
				try {
					msg = URLDecoder.decode(CommonUtil.jsonParserString(jsonObject, "msg"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (success == 1) {
					MessageProxy.sendMessage(MsgConstant.INDEX_SEVEN, success, data);
				} else {
					Toast.makeText(DrinkApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
					LoadFailed();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ShowToast("服务器请求出错");
				LoadFailed();
				Log.d("LOG", "请求错误---> " + msg + "HttpExc---" + error.toString());
			}
		});

	}

	/** A page that did not arrive: stops the spinner and takes back the page that onLoad raised. */
	private void LoadFailed() {
		refresh_recy.setRefreshing(false);
		// Keeps page from falling below the first page when a first-page request fails.
		if (page > MsgConstant.First_Page) {
			page--;
		}
	}

	@Override
	public void onRefresh(int index) {
		// Pull-down always restarts the filter query from the first page, even while search rows
		// are shown.
		list.clear();
		searchAdapter.notifyDataSetChanged();
		page = MsgConstant.First_Page;
		LoadData();
	}

	@Override
	public void onLoad(int index) {
		String keyword = choice_search.getText().toString();
		if (!TextUtils.isEmpty(keyword)) {
			// a search's rows are shown: the search is asked again rather than a filter page
			SearchData(keyword);
			return;
		}
		// Raised before the request; if the request fails, LoadFailed lowers it again, so page 2
		// falls back to 1.
		++page;
		LoadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the current list, the same instance the grid's adapter shows.
		IndexBean bean = list.get(position);

		// Saves the entry's id, distance and is_workon for the detail screen; commit writes
		// synchronously, so the values are stored before the activity starts.
		SharedPreferences.Editor editor = getSharedPreferences("infodata", ChoiceActivity.MODE_PRIVATE).edit();
		editor.putString("id", bean.getId());
		editor.putString("dis", bean.getDistance());
		editor.putString("is_workon", bean.getIs_workon());
		editor.commit();

		startActivity(new Intent(this, InfoDetailActivity.class));
	}
}
