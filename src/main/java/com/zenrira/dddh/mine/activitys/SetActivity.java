/*
 * Opens the 设置 screen. onCreate loads activity_set, passes the activity to
 * DrinkApplication.addActivity and sets the header title. There is no other content or data, and
 * the only interaction is the back view.
 */
package com.zenrira.dddh.mine.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrira.dddh.R;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.SwipBackActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置 (opened from the mine tab): a titled screen whose back button closes it.
 */
public class SetActivity extends SwipBackActivity {
    @ViewInject(R.id.header_title)
    private TextView header_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        DrinkApplication.getInstance().addActivity(this);
        header_title.setText("设置");
    }

    @Event(R.id.back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
