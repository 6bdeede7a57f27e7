/*
 * Shows the user's wallet balance. On creation it registers for the MY_MONEY message and posts
 * action 1017, and handleMessage parses the JSON string carried by that message into the balance
 * and locked-balance views; the back button finishes the activity.
 */
package com.zenrira.dddh.mine.activitys;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.request.CommonUtil;
import com.zenrira.dddh.request.XutilRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MyWalletActivity extends SwipBackActivity {
    /**
     * Message codes passed to registerMessages; handleMessage acts only on MY_MONEY and hands
     * every message on to the superclass.
     */
    private final static int[] MSG = {MsgConstant.MY_MONEY};
    @ViewInject(R.id.header_title)
    private TextView head_title;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MsgConstant.MY_MONEY:
                Log.d("LOG", "--money---" + msg.obj);//{"money":"13.00","freeze_money":"0"}
                JSONObject jsonObject = null;
                try {
                    // The payload is expected to be a JSON string; if it does not parse, the catch
                    // only prints the trace and both views keep their previous text.
                    jsonObject = new JSONObject((String) msg.obj);
                    // With the sample payload above, the balance reads "￥13.00" and the locked
                    // line ends in "0".
                    wallet_money.setText("￥" + CommonUtil.jsonParserString(jsonObject, "money"));
                    wallet_lock.setText("锁定余额(元):" + CommonUtil.jsonParserString(jsonObject, "freeze_money"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
        return super.handleMessage(msg);
    }

    @ViewInject(R.id.wallet_money)
    private TextView wallet_money;
    @ViewInject(R.id.wallet_lock)
    private TextView wallet_lock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        DrinkApplication.getInstance().addActivity(this);
        // Registration comes before initData, so the reply to the request sent there is one this
        // activity is set up to handle.
        registerMessages(MSG);
        initView();
        initData();
    }

    private void initData() {
        LoadMoney();
    }

    private void initView() {
        head_title.setText("我的钱包");
    }

    @Event(R.id.back)
    private void onClick(View view) {

        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

        }
    }

    /**
     * Sends only the action code, with no data parameter; when offline it shows a toast and sends
     * nothing.
     */
    private void LoadMoney() {//1017
        if (isNetworkConnected()) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "1017");

            XutilRequest.getInstance().RequestInfo(params);
        } else {
            ShowToast(R.string.network_unavailable);
        }
    }

}
