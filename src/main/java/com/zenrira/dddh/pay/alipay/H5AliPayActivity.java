/*
 * Shows a titled screen for paying in a web page: it hands itself to DrinkApplication.addActivity,
 * sets the header title and closes when its back view is tapped.
 */
package com.zenrira.dddh.pay.alipay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrira.dddh.R;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.SwipBackActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 支付宝网页支付, opened by AliPay when no Alipay SDK version is found: a titled screen whose
 * back button closes it.
 */
public class H5AliPayActivity extends SwipBackActivity {
    @ViewInject(R.id.header_title)
    private TextView header_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_ali_pay);
        DrinkApplication.getInstance().addActivity(this);
        header_title.setText("支付宝支付");
    }

    /**
     * xUtils event binding calls this private method for the back view, and the switch has only
     * that case.
     */
    @Event(R.id.back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
