/*
 * Collects business-cooperation details from six text fields, checks that the five required ones
 * are filled, and sends them as action 1047 through XutilRequest. onClick stores the trimmed texts
 * in shared string fields and LoadData reads them from there, so LoadData runs only after every
 * check has passed. The submit button is made unclickable once the request goes out. The reply is
 * handled under BUS_COOPER in handleMessage.
 */
package com.zenrira.dddh.mine.activitys;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.ActivityHelper;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.mine.view.DefineDialog;
import com.zenrira.dddh.request.XutilRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Business cooperation form. A successful submit (message 1047) opens a dialog, and pressing its
 * button closes this screen.
 */
public class BusCooperActivity extends SwipBackActivity implements DefineDialog.btCallback {
    @ViewInject(R.id.bus_name)
    private EditText bus_name;
    @ViewInject(R.id.bus_phone)
    private EditText bus_phone;
    @ViewInject(R.id.bus_area)
    private EditText bus_area;
    @ViewInject(R.id.bus_addr)
    private EditText bus_addr;
    @ViewInject(R.id.bus_shop)
    private EditText bus_shop;
    @ViewInject(R.id.bus_else)
    private EditText bus_else;
    @ViewInject(R.id.bus_bt)
    private Button bus_bt;

    @ViewInject(R.id.header_title)
    private TextView header_title;

    /**
     * Trimmed field texts, written by onClick and read by LoadData when it builds the request.
     */
    private String phone, area, addr, shop, name, des;

    private static final int[] MSG = new int[]{
            MsgConstant.BUS_COOPER
    };

    /**
     * Created anew on each BUS_COOPER message and dismissed in click.
     */
    private DefineDialog defineDialog;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MsgConstant.BUS_COOPER:
                defineDialog = new DefineDialog(BusCooperActivity.this, this);
                defineDialog.setTitle("提交成功");
                defineDialog.setContent("我们将在7个工作日内联系您");
                defineDialog.show();
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_cooper);
        registerMessages(MSG);
        initData();

    }

    private void initData() {
        ActivityHelper.hideSoftInput(BusCooperActivity.this);
        header_title.setText("商务合作");
    }

    @Event({R.id.back, R.id.bus_bt})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Checks run in the order phone, area, address, shop, contact. The first empty field
            // shows its toast, takes focus and ends the click, so with both phone and area empty
            // only the phone message appears.
            case R.id.bus_bt:
                phone = bus_phone.getText().toString().trim();
                // trim runs first, so a field holding only spaces counts as empty.
                if (phone.length() == 0 || phone == null) {
                    ShowToast("联系电话不能为空");
                    bus_phone.requestFocus();
                    break;
                }
                area = bus_area.getText().toString().trim();
                if (area.length() == 0 || area == null) {
                    ShowToast("所在区域不能为空");
                    bus_area.requestFocus();
                    break;
                }
                addr = bus_addr.getText().toString().trim();
                if (addr.length() == 0 || addr == null) {
                    ShowToast("营业地址不能为空");
                    bus_addr.requestFocus();
                    break;
                }
                shop = bus_shop.getText().toString().trim();
                if (shop.length() == 0 || shop == null) {
                    ShowToast("门店名称不能为空");
                    bus_shop.requestFocus();
                    break;
                }
                name = bus_name.getText().toString().trim();
                if (name.length() == 0 || name == null) {
                    ShowToast("联系人不能为空");
                    bus_name.requestFocus();
                    break;
                }

                // The extra description is optional and may be sent as an empty string.
                des = bus_else.getText().toString().trim();


                LoadData();
                break;
        }
    }

    private void LoadData() {
        // Without a connection nothing is sent and the button stays clickable.
        if (isNetworkConnected()) {
            // Disabled before sending, so further taps send nothing more while the request is
            // under way.
            bus_bt.setClickable(false);
            ActivityHelper.hideSoftInput(BusCooperActivity.this);
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "1047");
            JSONObject js_request = new JSONObject();
            try {
                js_request.put("hezuo_phone", phone);
                js_request.put("hezuo_city", area);
                js_request.put("hezuo_adress", addr);
                js_request.put("hezuo_sj_name", shop);
                js_request.put("hezuo_user", name);
                js_request.put("hezuo_desc", des);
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
    public void click(View v) {
        defineDialog.dismiss();
        finish();
    }
}
