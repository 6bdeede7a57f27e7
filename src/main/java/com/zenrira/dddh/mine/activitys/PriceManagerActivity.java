/*
 * Edits daytime and nighttime service settings (time span, hours, price, weekly period and open
 * status) shown in ten text views. On creation it clears the static period arrays and posts action
 * 1053 with operate "R"; handleMessage receives the MY_DHSDATA reply and LoadInfo fills the views.
 * Each row opens a choice dialog that is given its target view, and the hours rows derive their
 * choices from the span text already shown. The save button runs KeepData, which reads the views
 * back, validates them and posts action 1053 with operate "W"; a reply of "保存成功" then produces a
 * toast instead of a reload.
 */
package com.zenrira.dddh.mine.activitys;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.mine.view.ChoiceHourDialog;
import com.zenrira.dddh.mine.view.ChoicePeriodDialog;
import com.zenrira.dddh.mine.view.ChoicePriceDialog;
import com.zenrira.dddh.mine.view.ChoiceStatusDialog;
import com.zenrira.dddh.mine.view.ChoiceTimeDialog;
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
 * 功能描述:价格管理
 */

public class PriceManagerActivity extends SwipBackActivity {
    /**
     * Only MY_DHSDATA is registered and handled; handleMessage tells a save confirmation from load
     * data by the payload text.
     */
    private final static int[] MSG = {MsgConstant.MY_DHSDATA};
    @ViewInject(R.id.header_title)
    private TextView head_title;
    /**
     * price_text0 to price_text4 hold the daytime span, hours, price, period and status;
     * price_text5 to price_text9 hold the nighttime ones, with hours in price_text6 and the period
     * in price_text8.
     */
    @ViewInject(R.id.price_text0)
    private TextView price_text0;
    @ViewInject(R.id.price_text1)
    private TextView price_text1;
    @ViewInject(R.id.price_text2)
    private TextView price_text2;
    @ViewInject(R.id.price_text3)
    private TextView price_text3;
    @ViewInject(R.id.price_text4)
    private TextView price_text4;
    @ViewInject(R.id.price_text5)
    private TextView price_text5;
    @ViewInject(R.id.price_text6)
    private TextView price_text6;
    @ViewInject(R.id.price_text7)
    private TextView price_text7;
    @ViewInject(R.id.price_text8)
    private TextView price_text8;
    @ViewInject(R.id.price_text9)
    private TextView price_text9;

    /**
     * Static, so they outlive this instance and can be read outside this class; LoadInfo sets them
     * from the server's d_period and n_period arrays, KeepData sends them as they are, and
     * initView resets them to null on each creation.
     */
    public static JSONArray dayPeriodArray = null;//白天服务周期
    public static JSONArray nightPeriodArray = null;//晚上服务周期
    /**
     * Set to true before the daytime period dialog opens and false before the nighttime one,
     * recording which row started the choice.
     */
    public static Boolean isDayPeriod = false;//是否在选择白天服务周期

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MsgConstant.MY_DHSDATA:
                Log.d("LOG", "---价格---" + msg.obj);
                // Exact string comparison: any other payload is handed to LoadInfo as JSON, where
                // a parse failure is only printed.
                if (((String) msg.obj).equals("保存成功")) {
                    ShowToast("保存资料成功");
                } else {
                    LoadInfo((String) msg.obj);
                }
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * 加载详细的信息
     *
     * @param strMsg
     */
    private void LoadInfo(String strMsg) {
        JSONObject jsObj = null;
        try {
            // getJSONObject throws when daytime_price is missing, and the catch then leaves every
            // view untouched; a missing night_price leaves the daytime views already filled.
            jsObj = new JSONObject(strMsg);
            JSONObject dayJson = jsObj.getJSONObject("daytime_price");
            JSONObject nightJson = jsObj.getJSONObject("night_price");
            String dTime, dPeriod, nTime, nPeriod;
            int dayHour, nightHour, dayStatus, nightStatus, dayPrice, nightPrice;
            if (dayJson != null) {
                // Hours, status and price come through CommonUtil.jsonParserInt, while d_time and
                // d_period are read with getJSONArray, which throws if either key is absent.
                dayHour = CommonUtil.jsonParserInt(dayJson, "d_hours");
                dayStatus = CommonUtil.jsonParserInt(dayJson, "d_open_status");
                dayPrice = CommonUtil.jsonParserInt(dayJson, "d_price");
                JSONArray dayTime = dayJson.getJSONArray("d_time");
                dTime = "";
                for (int i = 0; i < dayTime.length(); i++) {
                    // The entries are joined with a trailing dash, which is trimmed at the setText
                    // below: ["10:00","16:00"] gives "10:00-16:00". An empty d_time shows "".
                    dTime += dayTime.get(i) + "-";
                }
                JSONArray dayPeriod = dayJson.getJSONArray("d_period");
                // Keeps the raw server array rather than the displayed text, so KeepData sends the
                // array received here unless something reassigns it first.
                dayPeriodArray = dayPeriod;
                // Period text is "周 " followed by each entry and a space, so ["1","3","5"] becomes
                // "周 1 3 5 " with a trailing space.
                dPeriod = "周 ";
                for (int i = 0; i < dayPeriod.length(); i++) {
                    dPeriod += dayPeriod.get(i) + " ";
                }
                price_text0.setText(dTime.substring(0, Math.max(0, dTime.length() - 1)));
                price_text0.setTextColor(getResources().getColor(R.color.bg_color));
                price_text1.setText(dayHour + "");
                price_text1.setTextColor(getResources().getColor(R.color.bg_color));
                // Price is shown with a "¥" prefix, which KeepData strips off again before
                // sending.
                price_text2.setText("¥" + dayPrice);
                price_text2.setTextColor(getResources().getColor(R.color.bg_color));
                price_text3.setText(dPeriod + "");
                price_text3.setTextColor(getResources().getColor(R.color.bg_color));
                // Only status 1 shows 开启; every other number shows 关闭.
                if (dayStatus == 1) {
                    price_text4.setText("开启");
                } else {
                    price_text4.setText("关闭");
                }
                price_text4.setTextColor(getResources().getColor(R.color.bg_color));

            }
            if (nightJson != null) {
                nightHour = CommonUtil.jsonParserInt(nightJson, "n_hours");
                nightStatus = CommonUtil.jsonParserInt(nightJson, "n_open_status");
                nightPrice = CommonUtil.jsonParserInt(nightJson, "n_price");
                JSONArray nightTime = nightJson.getJSONArray("n_time");
                nTime = "";
                for (int i = 0; i < nightTime.length(); i++) {
                    nTime += nightTime.get(i) + "-";
                }
                JSONArray nightPeriod = nightJson.getJSONArray("n_period");
                nightPeriodArray = nightPeriod;
                nPeriod = "周 ";
                for (int i = 0; i < nightPeriod.length(); i++) {
                    nPeriod += nightPeriod.get(i) + " ";
                }
                // Same dash join and trimming as the daytime span, e.g. ["22:00","01:00"] gives
                // "22:00-01:00".
                price_text5.setText(nTime.substring(0, Math.max(0, nTime.length() - 1)));
                price_text5.setTextColor(getResources().getColor(R.color.bg_color));
                price_text8.setText(nPeriod + "");
                price_text8.setTextColor(getResources().getColor(R.color.bg_color));
                price_text6.setText(nightHour + "");
                price_text6.setTextColor(getResources().getColor(R.color.bg_color));
                price_text7.setText("¥" + nightPrice);
                price_text7.setTextColor(getResources().getColor(R.color.bg_color));

                if (nightStatus == 1) {
                    price_text9.setText("开启");
                } else {
                    price_text9.setText("关闭");
                }
                price_text9.setTextColor(getResources().getColor(R.color.bg_color));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_manager);
        // Registering before LoadData means the reply to the read request is one this activity
        // handles.
        registerMessages(MSG);
        initView();
        initData();
    }

    private void initData() {
        LoadData();
    }

    private void initView() {
        // Clears arrays left by an earlier instance so a save before any load or choice does not
        // send stale periods.
        dayPeriodArray = null;
        nightPeriodArray = null;
        head_title.setText("价格管理");
    }

    /**
     * A single handler serves the back button, the ten setting rows and the save button,
     * dispatching on the view id.
     */
    @Event({R.id.back, R.id.price_rel0, R.id.price_rel1, R.id.price_rel2,
            R.id.price_rel3, R.id.price_rel4, R.id.price_rel5, R.id.price_rel6,
            R.id.price_rel7, R.id.price_rel8, R.id.price_rel9, R.id.price_keep})
    private void onClick(View view) {

        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.price_rel0://白天时段
                // Start choices run 10:00 to 16:00 and end choices 11:00 to 17:00, each end entry
                // one hour after the start entry at the same index.
                List<String> listTime0 = new ArrayList<>();
                listTime0.add("10:00");
                listTime0.add("11:00");
                listTime0.add("12:00");
                listTime0.add("13:00");
                listTime0.add("14:00");
                listTime0.add("15:00");
                listTime0.add("16:00");
                List<String> listTime1 = new ArrayList<>();
                listTime1.add("11:00");
                listTime1.add("12:00");
                listTime1.add("13:00");
                listTime1.add("14:00");
                listTime1.add("15:00");
                listTime1.add("16:00");
                listTime1.add("17:00");
                // price_text0 is the view the hours row later parses, so its text shape matters
                // for the daytime hours choices.
                new ChoiceTimeDialog(this, listTime0, listTime1, price_text0).show();
                break;
            case R.id.price_rel1://白天服务时长
                // Empty text means no span has been shown yet, so the user is told to pick the
                // daytime span first.
                if (price_text0.getText().toString().length() > 0) {
                    // Reads the two-digit hours at positions 0-1 and 6-7 of the "HH:MM-HH:MM"
                    // text: "10:00-16:00" gives 10 and 16, a 6-hour span, so the choices are "1"
                    // to "6".
                    int Stime0 = Integer.parseInt(price_text0.getText().toString().substring(0, 2));
                    int Etime0 = Integer.parseInt(price_text0.getText().toString().substring(6, 8));
                    int Time0 = Etime0 - Stime0;
                    List<String> ListHour0 = new ArrayList<>();
                    for (int i = 1; i <= Time0; i++) {
                        ListHour0.add(i + "");
                    }
                    new ChoiceHourDialog(this, ListHour0, price_text1).show();
                } else {
                    ShowToast("请先选择白天时段");
                }
                break;
            case R.id.price_rel2://白天服务价格
                new ChoicePriceDialog(this, price_text2, "白天时段价格").show();
                break;
            case R.id.price_rel3:
                isDayPeriod = true;
                new ChoicePeriodDialog(this, price_text3).show();
                break;
            case R.id.price_rel4:
                new ChoiceStatusDialog(this, price_text4).show();
                break;
            case R.id.price_rel5:
                // Night start choices run 18:00 to 24:00, and end choices run 19:00 to 24:00 and
                // then 01:00 of the next day.
                List<String> listTime2 = new ArrayList<>();
                listTime2.add("18:00");
                listTime2.add("19:00");
                listTime2.add("20:00");
                listTime2.add("21:00");
                listTime2.add("22:00");
                listTime2.add("23:00");
                listTime2.add("24:00");
                List<String> listTime3 = new ArrayList<>();
                listTime3.add("19:00");
                listTime3.add("20:00");
                listTime3.add("21:00");
                listTime3.add("22:00");
                listTime3.add("23:00");
                listTime3.add("24:00");
                listTime3.add("01:00");
                new ChoiceTimeDialog(this, listTime2, listTime3, price_text5).show();
                break;
            case R.id.price_rel6:
                if (price_text5.getText().toString().length() > 0) {
                    int Stime2 = Integer.parseInt(price_text5.getText().toString().substring(0, 2));
                    int Etime2 = Integer.parseInt(price_text5.getText().toString().substring(6, 8));
                    int Time1;

                    // 结束时间为次日01:00时跨过零点
                    if (Etime2 == 1) {
                        // Across midnight the span is counted to 24 and one hour more: 22:00-01:00
                        // gives 24 - 22 + 1 = 3, so the choices are "1" to "3".
                        Time1 = 24 - Stime2 + 1;
                    } else {
                        // Otherwise a plain difference: 19:00-23:00 gives 4.
                        Time1 = Etime2 - Stime2;
                    }
                    List<String> ListHour1 = new ArrayList<>();
                    for (int i = 1; i <= Time1; i++) {
                        ListHour1.add(i + "");
                    }
                    new ChoiceHourDialog(this, ListHour1, price_text6).show();
                } else {
                    ShowToast("请先选择晚上时段");
                }
                break;
            case R.id.price_rel7:
                new ChoicePriceDialog(this, price_text7, "晚上时段价格").show();
                break;
            case R.id.price_rel8:
                isDayPeriod = false;
                new ChoicePeriodDialog(this, price_text8).show();
                break;
            case R.id.price_rel9:
                new ChoiceStatusDialog(this, price_text9).show();
                break;
            case R.id.price_keep:
                KeepData();
                break;
        }
    }

    /**
     * 加载资料信息
     */
    private void LoadData() {//1053
        if (isNetworkConnected()) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "1053");
            // operate "R" reads the saved settings; KeepData uses the same action 1053 with
            // operate "W" to write them.
            JSONObject js_request = new JSONObject();
            try {
                js_request.put("operate", "R");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.addBodyParameter("data", js_request.toString());
            XutilRequest.getInstance().RequestInfo(params);
        } else {
            ShowToast(R.string.network_unavailable);
        }

    }

    /**
     * 保存资料
     */
    private void KeepData() {
        // Reads what the views show, so whatever was loaded or chosen is what gets sent; there is
        // no separate copy of the values.
        String day_time = price_text0.getText().toString();//白天服务时间
        String day_hour = price_text1.getText().toString();//白天服务时长
        String day_price = price_text2.getText().toString();//白天服务价格
        String day_period = price_text3.getText().toString();//白天服务周期
        String day_status = price_text4.getText().toString();//白天状态
        // Checks run in view order and stop at the first empty field with a toast naming it;
        // nothing is sent until all ten are filled.
        if (!(day_time.length() != 0 && day_time != null)) {
            ShowToast("白天时段不能为空");
            return;
        }
        if (!(day_hour.length() != 0 && day_hour != null)) {
            ShowToast("白天服务时长不能为空");
            return;
        }
        if (!(day_price.length() != 0 && day_price != null)) {
            ShowToast("白天服务价格不能为空");
            return;
        }
        if (!(day_period.length() != 0 && day_period != null)) {
            ShowToast("白天服务周期不能为空");
            return;
        }

        if (!(day_status.length() != 0 && day_status != null)) {
            ShowToast("白天状态不能为空");
            return;
        }

        String dayStatus;
        // Maps the displayed status back to the server code: 开启 becomes "1", anything else "0".
        if (day_status.equals("开启")) {
            dayStatus = "1";
        } else {
            dayStatus = "0";
        }

        String night_time = price_text5.getText().toString();//晚上服务时间
        String night_hour = price_text6.getText().toString();//晚上服务时长
        String night_price = price_text7.getText().toString();//晚上服务价格
        String night_period = price_text8.getText().toString();//晚上服务周期
        String night_status = price_text9.getText().toString();//晚上状态
        if (!(night_time.length() != 0 && night_time != null)) {
            ShowToast("晚上时段不能为空");
            return;
        }
        if (!(night_hour.length() != 0 && night_hour != null)) {
            ShowToast("晚上服务时长不能为空");
            return;
        }
        if (!(night_price.length() != 0 && night_price != null)) {
            ShowToast("晚上服务价格不能为空");
            return;
        }

        if (!(night_period.length() != 0 && night_period != null)) {
            ShowToast("晚上服务周期不能为空");
            return;
        }
        if (!(night_status.length() != 0 && night_status != null)) {
            ShowToast("晚上状态不能为空");
            return;
        }

        String nightStatus;
        if (night_status.equals("开启")) {
            nightStatus = "1";
        } else {
            nightStatus = "0";
        }


        // The network check comes after validation, so an offline user still sees field errors
        // first.
        if (isNetworkConnected()) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "1053");
            JSONObject js_request = new JSONObject();
            try {
                js_request.put("operate", "W");
                JSONArray jsArray1 = new JSONArray();
                // Splits the span around the dash: for "10:00-16:00" (length 11), substring(0, 5)
                // is "10:00" and substring(6, 11) is "16:00", giving ["10:00","16:00"].
                jsArray1.put(day_time.substring(0, day_time.length() - 6));
                jsArray1.put(day_time.substring(day_time.length() - 5, day_time.length()));
                js_request.put("d_time", jsArray1);
                // Hours go as the displayed string, not a number.
                js_request.put("d_hours", day_hour);
                // Drops the first character, the currency sign in "¥200" as LoadInfo writes it,
                // leaving "200".
                js_request.put("d_price", day_price.substring(1, day_price.length()));
                // If dayPeriodArray is still null here, put() removes the key and d_period is left
                // out of the request. The same holds for nightPeriodArray and n_period.
                js_request.put("d_period", dayPeriodArray);
                js_request.put("d_open_status", dayStatus);

                JSONArray jsArray2 = new JSONArray();
                // Same split for the night span: "22:00-01:00" gives ["22:00","01:00"].
                jsArray2.put(night_time.substring(0, night_time.length() - 6));
                jsArray2.put(night_time.substring(night_time.length() - 5, night_time.length()));
                js_request.put("n_time", jsArray2);
                js_request.put("n_hours", night_hour);
                js_request.put("n_price", night_price.substring(1, night_price.length()));
                js_request.put("n_period", nightPeriodArray);
                js_request.put("n_open_status", nightStatus);
            } catch (JSONException e) {
                // A JSONException only prints its trace; the request is still sent with whatever
                // keys were added before it.
                e.printStackTrace();
            }
            Log.d("LOG", "---价格------" + js_request.toString());
            params.addBodyParameter("data", js_request.toString());
            XutilRequest.getInstance().RequestInfo(params);
        } else {
            ShowToast(R.string.network_unavailable);
        }


    }


}
