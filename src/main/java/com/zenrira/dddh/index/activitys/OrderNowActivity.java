/*
 * Runs a booking screen where a date, a day or night slot, a service type, an area and a payment
 * method are picked, then an order is submitted. On creation it reads profile fields from the
 * "infodata" preferences and sends three requests through XutilRequest. Their replies come back in
 * handleMessage, which fills the three date choices and the OrderBean list, the day and night
 * windows, slot lengths, prices and the balance. The check-change and seek-bar callbacks share
 * that state: pos picks which date's flags apply, and a seek offset in minutes slides a
 * fixed-length slot inside the window and writes it to order_time. Submitting checks the form and
 * sends the order, and the order reply starts the WxPay or AliPay flow for whichever payment box
 * is checked.
 */
package com.zenrira.dddh.index.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.bean.TotalBean;
import com.zenrira.dddh.index.OrderBean;
import com.zenrira.dddh.mine.view.ChoiceTotalDialog;
import com.zenrira.dddh.model.CityPickerDialog;
import com.zenrira.dddh.model.Tools;
import com.zenrira.dddh.pay.alipay.AliPay;
import com.zenrira.dddh.pay.wxpay.WxPay;
import com.zenrira.dddh.pay.wxpay.WxPrice;
import com.zenrira.dddh.request.CommonUtil;
import com.zenrira.dddh.request.XutilRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class OrderNowActivity extends SwipBackActivity implements
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener{

	/**
	 * Message codes registered in onCreate; each has its own case in handleMessage.
	 */
	private static final int[] MSG = { MsgConstant.DATE,MsgConstant.MY_MONEY,MsgConstant.LOAD_PRICE,MsgConstant.LOAD_ORDERINFO };

	IWXAPI api;

	@ViewInject(R.id.header_title)
	private TextView head_title;

	@ViewInject(R.id.order_name)
	private TextView order_name;

	@ViewInject(R.id.order_age)
	private TextView order_age;

	@ViewInject(R.id.order_love)
	private TextView order_love;

	@ViewInject(R.id.order_image)
	private ImageView head_image;

	@ViewInject(R.id.order_dn)
	private TextView order_dn;

	@ViewInject(R.id.order_date)
	private TextView order_date;

	@ViewInject(R.id.order_time)
	private TextView order_time;

	@ViewInject(R.id.order_fw)
	private TextView order_fw;

	@ViewInject(R.id.order_servi)
	private RelativeLayout order_servi;

	@ViewInject(R.id.order_service)
	private TextView order_service;

	@ViewInject(R.id.order_radio1)
	private RadioButton order_radio1;

	@ViewInject(R.id.order_radio2)
	private RadioButton order_radio2;

	@ViewInject(R.id.order_radio3)
	private RadioButton order_radio3;

	@ViewInject(R.id.day_check)
	private CheckBox day_check;

	@ViewInject(R.id.night_check)
	private CheckBox night_check;

	@ViewInject(R.id.order_detail)
	private EditText order_detail;

	@ViewInject(R.id.order_des)
	private EditText order_des;

	@ViewInject(R.id.order_total_money)
	private TextView order_total_money;

	@ViewInject(R.id.order_addr)
	private TextView order_addr;

	@ViewInject(R.id.order1)
	private TextView order1;

	@ViewInject(R.id.order2)
	private TextView order2;

	@ViewInject(R.id.order3)
	private TextView order3;

	@ViewInject(R.id.order4)
	private TextView order4;

	@ViewInject(R.id.day_begin_time)
	private TextView day_begin_time;

	@ViewInject(R.id.day_end_time)
	private TextView day_end_time;

	@ViewInject(R.id.night_begin_time)
	private TextView night_begin_time;

	@ViewInject(R.id.night_end_time)
	private TextView night_end_time;

	@ViewInject(R.id.order_money)
	private RelativeLayout order_money;

	@ViewInject(R.id.order_wechat)
	private RelativeLayout order_wechat;

	@ViewInject(R.id.order_ailpay)
	private RelativeLayout order_alipay;

	@ViewInject(R.id.order_money_check1)
	private CheckBox order_money_check1;

	@ViewInject(R.id.order_money_check2)
	private CheckBox order_money_check2;

	@ViewInject(R.id.order_money_check3)
	private CheckBox order_money_check3;

	@ViewInject(R.id.order_nomoney)
	private TextView order_nomoney;

	/**
	 * One OrderBean per date choice, appended by the DATE case in the order today, tomorrow,
	 * after_tomorrow, so an index here matches pos.
	 */
	private List<OrderBean> list;

	@ViewInject(R.id.order_day_seek)
	private SeekBar order_day_seek;

	@ViewInject(R.id.order_night_seek)
	private SeekBar order_night_seek;

	/**
	 * The "infodata" preferences; their "id" entry is sent as "did" in every request body built in
	 * this class, or an empty string when it is absent.
	 */
	private SharedPreferences sharedata;
	/**
	 * Slot lengths in hours from d_hours and n_hours; each is also subtracted from its window to
	 * size that seek bar's range.
	 */
	private int dayHour;
	private int nightHour;
	// where the day and night windows open, from the 1059 reply
	private String dayBegin = "10:00", nightBegin = "19:00";
	/**
	 * Hour parts of the window starts, used for clock arithmetic; they keep these defaults until
	 * the price reply replaces them.
	 */
	private int dayStart = 10, nightStart = 19;
	/**
	 * Prices parsed as ints from d_price and n_price; shown as the total and compared with the
	 * balance.
	 */
	private int nightMoney,dayMoney;
	/**
	 * Open flags from the price reply; 0 (also the value before that reply) refuses checking the
	 * matching day or night box.
	 */
	private int night_status,day_status;
	/**
	 * Balance text from the MY_MONEY case; while it is null the balance counts as not enough.
	 */
	private String myMoney;
	/**
	 * Index into list of the selected date, 0 to 2, set by the three radios; it starts at 0.
	 */
	private int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_now);
		DrinkApplication.getInstance().addActivity(this);
		// The four codes are registered before initData sends the requests they answer.
		registerMessages(MSG);
		// initView must run first: it assigns sharedata and list, which the Load methods and the
		// DATE case read.
		initView();
		initData();
	}

	/**
	 * Each request checks connectivity by itself, so offline this shows the unavailable-network
	 * toast up to three times.
	 */
	private void initData() {
		LoadPrice();
		LoadData();
		LoadMoney();
	}

	private void initView() {
		list = new ArrayList<OrderBean>();
		head_title.setText("预约");
		day_check.setOnCheckedChangeListener(this);
		night_check.setOnCheckedChangeListener(this);
		order_day_seek.setOnSeekBarChangeListener(this);
		order_night_seek.setOnSeekBarChangeListener(this);
		order_radio1.setOnCheckedChangeListener(this);
		order_radio2.setOnCheckedChangeListener(this);
		order_radio3.setOnCheckedChangeListener(this);
		sharedata = getSharedPreferences("infodata", Context.MODE_PRIVATE);
		order_name.setText(sharedata.getString("name", ""));
		order_love.setText(sharedata.getString("love", ""));
		order_age.setText(sharedata.getString("age", ""));
		// Appends the stored "image" path to a fixed base address; an absent entry leaves only the
		// base address.
		Picasso.with(this)
		.load("http://www.drinkservice.example"+sharedata.getString("image", ""))
		.into(head_image);
	}

	/**
	 * Sends action 1061 with only the stored "did"; the answer is handled in handleMessage, not
	 * here.
	 */
	private void LoadData() {
		if (isNetworkConnected()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "1061");
			JSONObject js_request = new JSONObject();
			try {
				js_request.put("did", sharedata.getString("id", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The JSON is sent as a string in the "data" form field, the same shape LoadPrice and
			// LoadOrder use.
			params.addBodyParameter("data", js_request.toString());
			XutilRequest.getInstance().RequestInfo(params);
		} else{
			ShowToast(R.string.network_unavailable);
		}
	}
	
	/**
	 * Same request shape as LoadData; only the action code, 1059, differs.
	 */
	private void LoadPrice() {
		if (isNetworkConnected()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "1059");
			JSONObject js_request = new JSONObject();
			try {
				js_request.put("did", sharedata.getString("id", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.addBodyParameter("data", js_request.toString());
			XutilRequest.getInstance().RequestInfo(params);
		} else{
			ShowToast(R.string.network_unavailable);
		}
	}
	
	/**
	 * Sends only the action 1017, with no "data" field.
	 */
	private void LoadMoney() {
		if (isNetworkConnected()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "1017");
			XutilRequest.getInstance().RequestInfo(params);
		} else{
			ShowToast(R.string.network_unavailable);
		}
	}

	// order_money's click again, once a period the balance covers is picked
	private final View.OnClickListener payFromBalance = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Forwards to the annotated handler, so a tap marks order_money_check1 just as the
			// @Event binding does.
			OrderNowActivity.this.onClick(view);
		}
	};

	@Event({ R.id.back, R.id.order_area, R.id.order_servi, R.id.order_cart,
		R.id.order_buynow,R.id.order_money,R.id.order_wechat,R.id.order_ailpay})
		private void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.order_servi:
			// 服务类型的集合
			TotalBean totalBean = DrinkApplication.getInstance().getTotalList()
			.get(0);
			List<String> serList = totalBean.getServiceList();
			// Only the first TotalBean's service list is offered; the dialog receives
			// order_service, the field buy-now later reads.
			ChoiceTotalDialog choiceTotalDialog = new ChoiceTotalDialog(this, serList,
					order_service, "服务类型");
			choiceTotalDialog.show();
			break;
		case R.id.order_area:
			// The double-click guard stops a quick second tap from opening a second picker.
			if (!Tools.isFastDoubleClick()) {
				CityPickerDialog cityPickerDialog = new CityPickerDialog(
						this, new CityPickerDialog.OnCityPickerListener(){
							@Override
							public void onCityPicker(String province,
									String city) {
								// Stored as "province-city", e.g. province P and city C give
								// "P-C"; buy-now only checks that it is not empty.
								order_addr.setText(province+"-"+city);
							}
						});
				cityPickerDialog.show();
			}
			break;

		case R.id.order_money:
			// The three boxes act as one single choice: each branch checks one and clears the
			// other two, and the order reply later reads check2 and check3 to pick the payment.
			order_money_check1.setChecked(true);
			order_money_check2.setChecked(false);
			order_money_check3.setChecked(false);
			ShowToast("余额支付");
			break;
		case R.id.order_wechat:
			order_money_check1.setChecked(false);
			order_money_check2.setChecked(true);
			order_money_check3.setChecked(false);
			ShowToast("微信支付");
			break;
		case R.id.order_ailpay:
			order_money_check1.setChecked(false);
			order_money_check2.setChecked(false);
			order_money_check3.setChecked(true);
			ShowToast("支付宝支付");
			break;
		case R.id.order_cart:
			if(!Tools.isFastDoubleClick()){
			}
			break;
		case R.id.order_buynow:
			if(!Tools.isFastDoubleClick()){
				// Fields are checked in this order; the first empty one shows its toast and
				// returns before anything is sent. trim() makes a whitespace-only field count as
				// empty.
				String service = order_service.getText().toString().trim();/// 服务类型
				if(service==null||service.length()==0){
					ShowToast("服务类型不能为空");
					return;
				}
				String choiceDate = order_date.getText().toString().trim();//选择的日期
				if(choiceDate==null||choiceDate.length()==0){
					ShowToast("日期不能为空");
					return;
				}
				String dayOrNight = order_dn.getText().toString().trim();//白天或晚上服务
				if(dayOrNight==null||dayOrNight.length()==0){
					ShowToast("请选择白天服务或晚上服务");
					return;
				}
				// order_dn only ever holds "白天", "晚上" or "" in this class, and "" already returned
				// above, so day_type becomes "daytime" or "night".
				String day_type="";
				if(dayOrNight.equals("白天")){
					day_type="daytime";
				}else if(dayOrNight.equals("晚上")){
					day_type="night";
				}
				String orderTime = order_time.getText().toString().trim();//服务时段
				if(orderTime==null||orderTime.length()==0){
					ShowToast("服务时段不能为空");
					return;
				}
				String orderArea = order_addr.getText().toString().trim();//服务区域
				if(orderArea==null||orderArea.length()==0){
					ShowToast("服务区域不能为空");
					return;
				}
				String orderDetail = order_detail.getText().toString().trim();//详细地址
				if(orderDetail==null||orderDetail.length()==0){
					ShowToast("详细地址不能为空");
					// Focus moves to the address field so it can be filled in directly.
					order_detail.requestFocus();
					return;
				}
				// The remark is optional and may be sent empty.
				String orderElse =order_des.getText().toString().trim();//其他备注信息
				LoadOrder(service,choiceDate,day_type,orderTime,orderArea,orderDetail,orderElse);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends action 1060 with every form value plus "did"; payment starts only from the
	 * LOAD_ORDERINFO case of handleMessage.
	 */
	private void LoadOrder(String service, String s_date,  String day_type, String service_time,
			String service_area, String s_address, String other_msg) {
		if (isNetworkConnected()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "1060");
			JSONObject js_request = new JSONObject();
			try {
				js_request.put("did", sharedata.getString("id", ""));
				js_request.put("service", service);
				js_request.put("s_date", s_date);
				js_request.put("day_type", day_type);
				js_request.put("service_time", service_time);
				js_request.put("service_area", service_area);
				js_request.put("s_address", s_address);
				js_request.put("other_msg", other_msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("LOG", "预约传参----"+js_request.toString());
			params.addBodyParameter("data", js_request.toString());
			XutilRequest.getInstance().RequestInfo(params);
		} else{
			ShowToast(R.string.network_unavailable);
		}
	}

	/**
	 * One listener serves the three date radios and the day and night boxes.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.order_radio1:
			if (isChecked) {
				// Picking a date clears both boxes and the slot text, so a slot chosen for another
				// date never carries over; unchecking the other radios keeps one date selected.
				pos=0;
				day_check.setChecked(false);
				night_check.setChecked(false);
				order_radio3.setChecked(false);
				order_radio2.setChecked(false);
				order_date.setText(order_radio1.getText().toString());
				order_dn.setText("");
				order_time.setText("");
			}
			break;
		case R.id.order_radio2:
			if (isChecked) {
				pos=1;
				day_check.setChecked(false);
				night_check.setChecked(false);
				order_radio1.setChecked(false);
				order_radio3.setChecked(false);
				order_date.setText(order_radio2.getText().toString());
				order_dn.setText("");
				order_time.setText("");
			}
			break;
		case R.id.order_radio3:
			if (isChecked) {
				pos=2;
				day_check.setChecked(false);
				night_check.setChecked(false);
				order_radio1.setChecked(false);
				order_radio2.setChecked(false);
				order_date.setText(order_radio3.getText().toString());
				order_dn.setText("");
				order_time.setText("");
			}
			break;
		case R.id.day_check:
			// Guards run in order: a date is chosen, the day service is open, then the selected
			// date's day_on; each failure unchecks the box and returns.
			String choiceDate = order_date.getText().toString().trim();
			if(choiceDate==null||choiceDate.length()==0){
				ShowToast("请先选择日期");
				day_check.setChecked(false);
				return;
			}
			if(day_status==0){
				ShowToast("该代喝师白天未开启服务");
				day_check.setChecked(false);
				return;
			}
			// Depends on the DATE reply having filled list; pos indexes it.
			if(list.get(pos).getDay_on()==0){
				ShowToast("该代喝师"+list.get(pos).getVal()+"白天未开启服务");
				day_check.setChecked(false);
				return;
			}
			if (isChecked) {
				// Day and night are exclusive: checking day unchecks night and enables only the
				// day bar.
				night_check.setChecked(false);
				order_dn.setText("白天");
				order_day_seek.setFocusable(true);
				order_day_seek.setPressed(true);
				order_day_seek.setEnabled(true);
				order_night_seek.setFocusable(false);
				order_night_seek.setPressed(false);
				order_night_seek.setEnabled(false);
				// The default slot starts when the window opens and lasts dayHour hours, e.g.
				// "10:00" and dayHour 4 give "10:00-14:00".
				order_time.setText(dayBegin+"-"+(dayStart+dayHour)+":00");
				order_total_money.setText(dayMoney+"");
				// myMoney comes from the 1017 response. A price above the balance, or a balance not
				// known yet, blocks paying from the balance; a price it covers allows it again.
				if(myMoney==null||dayMoney>Double.parseDouble(myMoney)){
					order_nomoney.setText("(余额不足)");
					order_money.setClickable(false);
					order_money.setOnClickListener(null);
					order_money_check1.setChecked(false);
				}else{
					order_nomoney.setText("");
					// setOnClickListener also makes the view clickable again, undoing
					// setClickable(false) from an earlier uncovered price.
					order_money.setOnClickListener(payFromBalance);
				}
			}
			break;
		case R.id.night_check:
			// Mirrors the day branch with night_status and the date's night_on.
			String choiceDat = order_date.getText().toString().trim();
			if(choiceDat==null||choiceDat.length()==0){
				ShowToast("请先选择日期");
				night_check.setChecked(false);
				return;
			}
			if(night_status==0){
				ShowToast("该代喝师夜晚未开启服务");
				night_check.setChecked(false);
				return;
			}
			if(list.get(pos).getNight_on()==0){
				ShowToast("该代喝师"+list.get(pos).getVal()+"夜晚未开启服务");
				night_check.setChecked(false);
				return;
			}
			if (isChecked) {
				day_check.setChecked(false);
				order_dn.setText("晚上");
				order_night_seek.setFocusable(true);
				order_night_seek.setPressed(true);
				order_night_seek.setEnabled(true);
				order_day_seek.setFocusable(false);
				order_day_seek.setPressed(false);
				order_day_seek.setEnabled(false);
				// The default night slot starts when the night window opens and lasts nightHour
				// hours, e.g. "19:00" and nightHour 3 give "19:00-22:00".
				order_time.setText(nightBegin+"-"+(nightStart+nightHour)+":00");
				order_total_money.setText(nightMoney+"");
				// Same balance rule as the day branch, applied to nightMoney.
				if(myMoney==null||nightMoney>Double.parseDouble(myMoney)){
					order_nomoney.setText("(余额不足)");
					order_money.setClickable(false);
					order_money.setOnClickListener(null);
					order_money_check1.setChecked(false);
				}else{
					order_nomoney.setText("");
					order_money.setOnClickListener(payFromBalance);
				}
			}
			break;			
		default:
			break;

		}
	}

	@Override
	protected boolean handleMessage(Message msg) {
		String str;
		JSONObject jsonObject = null;
		JSONObject jsonObject2, jsonObject3;
		switch (msg.what) {
		case MsgConstant.DATE:
			try {
				// The today, tomorrow and after_tomorrow values are themselves JSON text, so each
				// is parsed a second time.
				jsonObject = new JSONObject((String) msg.obj);
				str = CommonUtil.jsonParserString(jsonObject, "today");
				jsonObject2 = new JSONObject(str);
				order_radio1.setText(CommonUtil.jsonParserString(jsonObject2, "val"));
				OrderBean bean1 = new OrderBean(CommonUtil.jsonParserString(jsonObject2, "val"),
						CommonUtil.jsonParserInt(jsonObject2, "day_on"),
						CommonUtil.jsonParserInt(jsonObject2, "night_on"));
				str = CommonUtil.jsonParserString(jsonObject, "tomorrow");
				jsonObject2 = new JSONObject(str);
				order_radio2.setText(CommonUtil.jsonParserString(jsonObject2, "val"));
				OrderBean bean2 = new OrderBean(CommonUtil.jsonParserString(jsonObject2, "val"),
						CommonUtil.jsonParserInt(jsonObject2, "day_on"),
						CommonUtil.jsonParserInt(jsonObject2, "night_on"));
				str = CommonUtil.jsonParserString(jsonObject, "after_tomorrow");
				jsonObject3 = new JSONObject(str);
				order_radio3.setText(CommonUtil.jsonParserString(jsonObject3, "val"));
				OrderBean bean3 = new OrderBean(CommonUtil.jsonParserString(jsonObject3, "val"),
						CommonUtil.jsonParserInt(jsonObject3, "day_on"),
						CommonUtil.jsonParserInt(jsonObject3, "night_on"));
				// Appended in fixed order so indexes 0, 1 and 2 match the pos values the radios
				// set.
				list.add(bean1);
				list.add(bean2);
				list.add(bean3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MsgConstant.LOAD_PRICE:
			try {
				jsonObject = new JSONObject((String) msg.obj);
				// jsonObject2 holds the night fields and jsonObject3 the day fields in the rest of
				// this case.
				jsonObject2 = jsonObject.getJSONObject("night_price");
				jsonObject3 = jsonObject.getJSONObject("daytime_price");
				Log.d("LOG", "--jsonObject----"+jsonObject2+"--"+jsonObject3);
				dayHour = CommonUtil.jsonParserInt(jsonObject3, "d_hours");
				nightHour = CommonUtil.jsonParserInt(jsonObject2, "n_hours");
				night_status = CommonUtil.jsonParserInt(jsonObject2, "n_open_status");
				day_status = CommonUtil.jsonParserInt(jsonObject3, "d_open_status");
				JSONArray jsonArray;
				String stime,etime;
				int totalTime;
				if (jsonObject3 != null) {
					// The first two d_time entries are start and end; the hour comes from the
					// first two characters, so "09:30" gives 9 and the minutes are dropped from
					// the arithmetic, while dayBegin keeps the full text.
					jsonArray = jsonObject3.getJSONArray("d_time");
					 stime = jsonArray.get(0).toString();
					 etime = jsonArray.get(1).toString();
					order1.setText(stime);
					order2.setText(etime);
					int ns=Integer.parseInt(stime.substring(0,2));
					int ne=Integer.parseInt(etime.substring(0,2));
					dayBegin = stime;
					dayStart = ns;
					 totalTime=ne-ns;
					 // The bar's range is the window minus the slot, in minutes: 10:00 to 22:00
					 // with dayHour 4 gives (12-4)*60 = 480, and progress 480 places the slot at
					 // 18:00-22:00.
					 order_day_seek.setMax((totalTime-dayHour) * 60);
					 Log.d("LOG", "--d_time----"+stime+"--"+etime);
					 day_begin_time.setText(stime);
					 // The initial end label is the start hour plus the slot length, e.g. 10 and 4
					 // give "14:00".
					 day_end_time.setText((dayHour+ns)+":00");
				}
				if (jsonObject2 != null) {
					jsonArray = jsonObject2.getJSONArray("n_time");
					stime = jsonArray.get(0).toString();
					etime = jsonArray.get(1).toString();
					order3.setText(stime);
					order4.setText(etime);
					int ns=Integer.parseInt(stime.substring(0,2));
					int ne=Integer.parseInt(etime.substring(0,2));
					nightBegin = stime;
					nightStart = ns;
					// The night window may run past midnight. An end hour before the start is
					// counted on from the start, e.g. "19:00" to "02:00" gives 24-19+2 = 7 hours.
					if(ne==1){
						totalTime=24-ns+1;
					}else if(ne==2){
						totalTime=24-ns+2;
					}else{
						totalTime=(ne-ns+24)%24;
					}
					Log.d("LOG", "--n_time----"+stime+"--"+etime);
					// For 19:00 to 02:00 with nightHour 3 this gives (7-3)*60 = 240 minutes of
					// range.
					order_night_seek.setMax((totalTime-nightHour) * 60);
					night_begin_time.setText(stime);
					night_end_time.setText((nightHour+ns)+":00");
				}
				// Prices are read after the windows and are kept only as ints.
				dayMoney = CommonUtil.jsonParserInt(jsonObject3, "d_price");
				nightMoney=CommonUtil.jsonParserInt(jsonObject2, "n_price");
				order_fw.setText("白天:"+dayHour+"小时,晚上:"+nightHour+"小时");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MsgConstant.MY_MONEY:
			try {
				jsonObject = new JSONObject((String) msg.obj);
				// The balance stays a string here and is parsed with Double.parseDouble when a
				// slot is chosen.
				myMoney = CommonUtil.jsonParserString(jsonObject, "money");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MsgConstant.LOAD_ORDERINFO:
			ShowToast((String)msg.obj);
			// The three fields stay null until parsed; a parse failure breaks out before either
			// payment call.
			String alipayPrice=null,orderNum=null,order_id = null;
			try {
				jsonObject = new JSONObject((String)msg.obj);
				order_id = CommonUtil.jsonParserString(jsonObject, "order_id");
				orderNum = CommonUtil.jsonParserString(jsonObject, "order_number");
				alipayPrice = CommonUtil.jsonParserString(jsonObject, "total_price");
			} catch (JSONException e) {
				e.printStackTrace();
				// no order to pay for
				break;
			}
			// With only order_money_check1 checked neither payment branch runs in this handler.
			if(order_money_check2.isChecked()){
				//微信支付
				// total_price is scaled by 100 before conversion, e.g. "12.5" becomes 1250.0.
				String amount = WxPrice.getPriceFen(Float.parseFloat(alipayPrice)*100);
				WxPay wxPay = new WxPay(this);
				wxPay.pay("滴滴代喝-预约代喝师缴费", orderNum, amount, "");
			}
			// AliPay receives the total_price text unscaled, unlike the WxPay amount.
			if(order_money_check3.isChecked()){
				//支付宝支付
				new AliPay(this).pay(orderNum,"滴滴代喝","预约代喝师缴费", alipayPrice,order_id);
			}
			break;
		default:
			break;

		}
		return super.handleMessage(msg);
	}

	/**
	 * Turns a minute offset into an "HH:mm" clock time counted from beginTime's hour. Example:
	 * time 90 and beginTime 23 give 1 hour 30 minutes, hour 24 becomes 0, result "00:30". Zero or
	 * a negative time returns "0:00".
	 */
	public static String getTimeFromInt(int time , int beginTime){
		String str_timeminute = "",str_timehours = "",str_endTime = "";
		if(time<=0){
			str_endTime = "0:00";
		}else{
			int i_timeminute = time%60;
			int i_timehours = time/60;
			int i_endtimehours = i_timehours+beginTime;
			// Only one wrap is applied, so results are in range only while the offset hours plus
			// beginTime stay below 48.
			if(i_endtimehours > 24){
				i_endtimehours = i_endtimehours-24;
			}else if(i_endtimehours == 24){
				i_endtimehours = 0;
			}
			// Hours and minutes are each padded to two digits, e.g. 9 hours 5 minutes gives
			// "09:05".
			if(i_endtimehours >= 10){
				str_timehours = String.valueOf(i_endtimehours);
			}else{
				str_timehours = "0"+String.valueOf(i_endtimehours);
			}
			if(i_timeminute>=10){
				str_timeminute = String.valueOf(i_timeminute);
			}else{
				str_timeminute = "0"+String.valueOf(i_timeminute);
			}
			str_endTime = str_timehours+":"+str_timeminute;
		}
		return str_endTime;
	}
	
	/**
	 * A bar change updates labels only while its box is checked; fromUser is not checked, so
	 * changes made from code update them too.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.order_day_seek:
			if(day_check.isChecked()){
				String bTime;
				// At progress 0 the reply's own start text is shown, keeping its minutes, instead
				// of a value from getTimeFromInt.
				if(progress==0){
					bTime = dayBegin;
					day_begin_time.setText(bTime);
					day_end_time.setText((dayStart+dayHour)+":00");
					order_time.setText(dayBegin+"-"+(dayStart+dayHour)+":00");
				}else{
					// Start and end both move by progress minutes from the window's start. Progress
					// 90 from 10:00 with dayHour 4 gives "11:30-15:30".
					bTime = getTimeFromInt(progress, dayStart);
					// The end is computed from dayHour+dayStart with the same offset, so the slot
					// length stays dayHour hours.
					String eTime = getTimeFromInt(progress, dayHour+dayStart);
					day_begin_time.setText(bTime);
					day_end_time.setText(eTime);
					Log.d("LOG", "时间-----"+bTime);
					order_time.setText(bTime+"-"+eTime);
				}
			}
			break;
		case R.id.order_night_seek:
			if(night_check.isChecked()){
				String bTime;
				// Progress 0 works like the day bar, using nightBegin and nightStart.
				if(progress==0){
					bTime = nightBegin;
					night_begin_time.setText(bTime);
					night_end_time.setText((nightStart+nightHour)+":00");
					order_time.setText(nightBegin+"-"+(nightStart+nightHour)+":00");
				}else{
					// Works like the day bar, from the night window's start. Progress 90 from 19:00
					// with nightHour 3 gives "20:30-23:30".
					bTime = getTimeFromInt(progress, nightStart);
					String eTime = getTimeFromInt(progress, nightHour+nightStart);
					night_begin_time.setText(bTime);
					night_end_time.setText(eTime);
					order_time.setText(bTime+"-"+eTime);
				}
			}
			break;
		default:
			
			break;

		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * After a drag, restores the enabled, focusable and pressed state of the bar whose box is
	 * checked; with neither checked nothing changes.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(night_check.isChecked()){
			order_night_seek.setFocusable(true);
			order_night_seek.setPressed(true);
			order_night_seek.setEnabled(true);
		}
		if(day_check.isChecked()){
			order_day_seek.setFocusable(true);
			order_day_seek.setPressed(true);
			order_day_seek.setEnabled(true);
		}
	}
}
