/*
 * Collects a phone number and password, sends them as a JSON login request with action 1003, and
 * handles the reply as a LOGIN_RESULT message whose obj is a JSON string. onCreate registers that
 * message id before any request can be sent. handleMessage keeps the token in a static field,
 * writes uid, user_type and phone_number to the private "userdata" preferences and then opens
 * MainActivity. A click on the register link opens RegisteActivity instead.
 */
package com.zenrira.dddh.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.ActivityHelper;
import com.zenrira.dddh.app.CleanableEditText;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.request.CommonUtil;
import com.zenrira.dddh.request.XutilRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class LoginActivity extends SwipBackActivity{

    @ViewInject(R.id.header_title)
    private TextView header_title;
    @ViewInject(R.id.login_phone)
    private CleanableEditText login_phone;
    @ViewInject(R.id.login_pass)
    private CleanableEditText login_pass;
    /**
     * Message ids passed to registerMessages in onCreate; handleMessage only acts on LOGIN_RESULT.
     */
    private static final int[] MSG = new int[] {
            MsgConstant.LOGIN_RESULT
    };
    /**
     * Static, so the token outlives this activity instance; unlike the other fields it is not
     * written to the preferences.
     */
    public static String token;
    private String phone_number;
    private String user_type;
    private int uid;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MsgConstant.LOGIN_RESULT :
                // An arg1 of 1 marks success; any other value gets no toast, storage or
                // navigation.
                if (msg.arg1 == 1) {
                    ShowToast(getString(R.string.login_success));
                    try {
                        // If the JSON cannot be parsed, the catch only logs, so the fields keep
                        // their earlier values (null and 0 on a first login) and those are still
                        // committed below.
                        JSONObject jsonObject = new JSONObject((String)msg.obj);
                        token = CommonUtil.jsonParserString(jsonObject, "token");
                        phone_number = CommonUtil.jsonParserString(jsonObject, "phone_number");
                        user_type = CommonUtil.jsonParserString(jsonObject, "user_type");
                        uid = CommonUtil.jsonParserInt(jsonObject, "uid");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences userData = getSharedPreferences("userdata", MODE_PRIVATE);
                    SharedPreferences.Editor editor = userData.edit();     //创建Editor对象
                    editor.putInt("uid", uid);
                    editor.putString("user_type", user_type);
                    editor.putString("phone_number", phone_number);
                    // commit writes synchronously, so the values are stored before MainActivity
                    // starts.
                    editor.commit();
                    // LoginActivity is not finished here, so it stays below MainActivity on the
                    // back stack.
                    startActivity(new Intent(LoginActivity.this,MainActivity.class));
                }
            	break;

            default :
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        login_phone.setText("13800000000");
        login_pass.setText("PASSWORD");
        registerMessages(MSG);
        initData();
    }

    private void initData() {
        header_title.setText(getString(R.string.login));
    }

    @Event({R.id.login_user,R.id.login_bt,R.id.layout_login})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.login_user:        //注册
                startActivity(new Intent(LoginActivity.this,RegisteActivity.class));
                break;
            case R.id.login_bt:        //登录
                // Both inputs are trimmed, so a field of only spaces counts as empty and is
                // rejected below, with focus moved to that field.
                String phone = login_phone.getText().toString().trim();
                String pass = login_pass.getText().toString().trim();
                if(phone.length()==0||phone==null){
                    ShowToast(getString(R.string.user_empty));
                    login_phone.requestFocus();
                    return;
                }
                if(pass.length()==0||pass==null){
                    ShowToast(getString(R.string.pass_empty));
                    login_pass.requestFocus();
                    return;
                }
                LoginData(phone,pass);

                break;

            default:
                break;
    }
    }


    private void LoginData(String phone,String pass) {
        // With no network no request is built; only a toast is shown.
        if(isNetworkConnected()) {
            ActivityHelper.hideSoftInput(this);
            RequestParams params = new RequestParams();
            // The server picks the operation from the action code, and the credentials travel as
            // one JSON string in the data parameter.
            params.addBodyParameter("action", "1003");
            //登录 1003
            JSONObject js_request = new JSONObject();
            try {
                js_request.put("phone_number",phone.trim());
                js_request.put("login_pswd",pass.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.addBodyParameter("data",js_request.toString());
            XutilRequest.getInstance().RequestInfo(params);
        }else{
            ShowToast(R.string.network_unavailable);
        }
    }



}
