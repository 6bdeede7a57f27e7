/*
 * Shows the user agreement screen with its header title, adds itself to DrinkApplication's
 * activity list, and closes when the back view is clicked.
 */
package com.zenrira.dddh.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrira.dddh.R;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.SwipBackActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class RegProtocolActivity extends SwipBackActivity{

	@ViewInject(R.id.header_title)
	private TextView header_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_protocol);
		initData();
	}

	private void initData() {
		// Added here so the application-level activity list includes this screen.
		DrinkApplication.getInstance().addActivity(this);
		header_title.setText(getString(R.string.user_protocol));
	}

	@Event(value = R.id.back)
	private void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;

			default:
				break;
		}
	}
}
