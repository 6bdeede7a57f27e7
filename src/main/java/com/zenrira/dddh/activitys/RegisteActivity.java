/*
 * Drives phone registration through three server calls. A click on reg_time sends action 1035 with
 * the phone number; the PHONE_RESULT reply triggers TimeData, which sends action 1001, and the
 * CODE_RESULT reply starts a 60-second countdown on the TimeButton. reg_bt sends action 1002 with
 * phone, password and code, and REGIST_RESULT swaps the failure panel for the success panel, from
 * which reg_main opens MainActivity. None of these messages is checked against msg.arg1.
 */
package com.zenrira.dddh.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.CleanableEditText;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.request.XutilRequest;
import com.zenrira.dddh.views.TimeButton;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class RegisteActivity extends SwipBackActivity{

    @ViewInject(R.id.header_title)
    private TextView header_title;
    @ViewInject(R.id.reg_phone)
    private CleanableEditText reg_phone;
    @ViewInject(R.id.reg_pass)
    private CleanableEditText reg_pass;
    @ViewInject(R.id.reg_code)
    private CleanableEditText reg_code;
    @ViewInject(R.id.reg_bt)
    private Button reg_bt;
    @ViewInject(R.id.reg_failed)
    private LinearLayout reg_failed;
    @ViewInject(R.id.reg_success)
    private LinearLayout reg_success;
    @ViewInject(R.id.reg_time)
    private TimeButton reg_time;

    /**
     * All three reply ids must be registered in onCreate for the steps above to advance.
     */
    private static final int[] MSG = new int[] {
            MsgConstant.PHONE_RESULT,
            MsgConstant.CODE_RESULT,
            MsgConstant.REGIST_RESULT
    };
    /**
     * phone is reread by every request method, while pass and code are set only by RegistData.
     */
    private String phone;
    private String pass;
    private String code;


    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {

            case MsgConstant.PHONE_RESULT:
                // The second request is started by the reply to the first, not by a click, and
                // TimeData rereads the phone field, so any edit made in between is what gets sent.
                TimeData();
                break;

            case MsgConstant.CODE_RESULT:
                // 60*1000 is 60000 ms, a one-minute countdown; the length and both texts are set
                // before start() is called.
                reg_time.setTextAfter(getString(R.string.get_code_time)).setTextBefore(getString(R.string.get_code)).setLength(60*1000);
                reg_time.start();
                break;

            case MsgConstant.REGIST_RESULT:
                // Hiding reg_failed and showing reg_success is the only visible response; the
                // activity stays open until reg_main or back is clicked.
                reg_failed.setVisibility(View.GONE);
                reg_success.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registe);
        registerMessages(MSG);
        initData();
    }

    private void TimeData() {
        // Only the phone is checked here; with an empty field the request is not sent and focus
        // returns to the phone input.
        phone = reg_phone.getText().toString().trim();
        if(phone.length()==0||phone==null){
            ShowToast("");
            reg_phone.requestFocus();
            return;
        }
        if(isNetworkConnected()) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "1001");
            //验证码 1001
            JSONObject js_request = new JSONObject();
            try {
                js_request.put("phone_number",phone.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.addBodyParameter("data",js_request.toString());
            XutilRequest.getInstance().RequestInfo(params);
        }else{
            ShowToast(getString(R.string.network_unavailable));
        }
    }

    private void PhoneData() {
        phone = reg_phone.getText().toString().trim();
        if(phone.length()==0||phone==null){
            ShowToast(getString(R.string.phone_empty));
            reg_phone.requestFocus();
            return;
        }
        if(isNetworkConnected()) {
            RequestParams params = new RequestParams();
            // Action 1035 carries only the phone number, the same payload shape as the 1001
            // request in TimeData.
            params.addBodyParameter("action", "1035");
            JSONObject js_request = new JSONObject();
            try {
                js_request.put("phone_number",phone.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.addBodyParameter("data",js_request.toString());
            XutilRequest.getInstance().RequestInfo(params);
        }else{
            ShowToast(getString(R.string.network_unavailable));
        }
    }

    /**
     * Checks phone, password and code in that order and stops at the first empty one, focusing it;
     * action 1002 is sent only when all three are present and the network is up.
     */
    private void RegistData() {
        phone = reg_phone.getText().toString().trim();
        if(phone.length()==0||phone==null){
            ShowToast(getString(R.string.phone_empty));
            reg_phone.requestFocus();
            return;
        }
        pass = reg_pass.getText().toString().trim();
        if(pass.length()==0||pass==null){
            ShowToast(getString(R.string.pass_empty));
            reg_pass.requestFocus();
            return;
        }
        code = reg_code.getText().toString().trim();
        if(code.length()==0||code==null){
            ShowToast(getString(R.string.code_empty));
            reg_code.requestFocus();
            return;
        }
        if(isNetworkConnected()) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "1002");
            //注册 1002
            JSONObject js_request = new JSONObject();
            try {
                js_request.put("phone_number",phone.trim());
                js_request.put("login_pswd",pass.trim());
                js_request.put("check_code",code.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.addBodyParameter("data",js_request.toString());
            XutilRequest.getInstance().RequestInfo(params);
        }else{
            ShowToast(getString(R.string.network_unavailable));
        }
    }

    private void initData() {
        DrinkApplication.getInstance().addActivity(this);
        header_title.setText(getString(R.string.regist_title));
    }

    @Event({R.id.back, R.id.reg_time, R.id.user_bt, R.id.reg_bt, R.id.reg_main, 2131493380})
    private void onClick(View v){
        switch (v.getId()){

            case R.id.back:
                // Closes registration without sending anything further.
                finish();
                break;
            case R.id.reg_time:     //获取验证码
                PhoneData();
                break;
            case R.id.user_bt:
                startActivity(new Intent(RegisteActivity.this,RegProtocolActivity.class));
                break;
            case R.id.reg_bt:       //立即注册
                RegistData();
                break;
            case R.id.reg_main:     //进入主页
                startActivity(new Intent(RegisteActivity.this,MainActivity.class));
                break;
            default:
                break;
        }
    }
}
