/*
 * Submits a name and a card number for verification. The submit button checks both fields and
 * stores them in name and number, and CardData posts them as JSON under action 1004. The CARD_RZ
 * message that handleMessage handles opens a DefineDialog showing the message text, and the click
 * callback closes the dialog and the activity.
 */
package com.zenrira.dddh.mine.activitys;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.mine.view.DefineDialog;
import com.zenrira.dddh.request.XutilRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能描述:提交认证
 */

public class PersonlActivity extends SwipBackActivity implements DefineDialog.btCallback{
    private final static int[] MSG = {MsgConstant.CARD_RZ};
    @ViewInject(R.id.header_title)
    private TextView head_title;
    @ViewInject(R.id.per_name)
    private EditText per_name;
    @ViewInject(R.id.per_num)
    private EditText per_num;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MsgConstant.CARD_RZ:
                // The activity is passed twice, the second time as the btCallback it implements.
                defineDialog=new DefineDialog(this,PersonlActivity.this);
                defineDialog.setContent((String) msg.obj);
                defineDialog.setTitle("认证成功");
                defineDialog.show();
                break;
        }
        return super.handleMessage(msg);
    }
    private DefineDialog defineDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personl);
        registerMessages(MSG);
        initData();
    }

    private void initData() {
        head_title.setText(R.string.per_title);
    }

    @Event({R.id.back, R.id.per_bt})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.per_bt:
                // Both inputs are trimmed before the empty check, so a field of only spaces counts
                // as empty; the first empty field gets a toast and focus, and nothing is sent.
                name = per_name.getText().toString().trim();
                if (!(name.length() != 0 && name != null)) {
                    ShowToast(getString(R.string.name_empty));
                    per_name.requestFocus();
                    return;
                }
                number = per_num.getText().toString().trim();
                if (!(number.length() != 0 && number != null)) {
                    ShowToast(getString(R.string.num_empty));
                    per_num.requestFocus();
                    return;
                }

                CardData();
                break;
        }
    }

    private String name;
    private String number;

    private void CardData() {
        if (isNetworkConnected()) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "1004");

            // Builds the data object {"true_name": ..., "card_number": ...} that goes in the data
            // body parameter beside the action code.
            JSONObject js_request = new JSONObject();
            try {
                js_request.put("true_name", name.trim());
                js_request.put("card_number", number.trim());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.addBodyParameter("data", js_request.toString());
            Log.d("LOG", "params---> " + params.toString());

            XutilRequest.getInstance().RequestInfo(params);
        } else {
            // Offline, only a toast is shown and the entered values stay in the fields.
            ShowToast(getString(R.string.network_unavailable));
        }
    }

    @Override
    public void click(View v) {
        // defineDialog is assigned only in handleMessage, so this relies on a CARD_RZ message
        // having shown the dialog first.
        defineDialog.dismiss();
        finish();
    }
}
