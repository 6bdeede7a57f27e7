/*
 * Shows a QR-code image fetched with Picasso and, when the share button is tapped, opens
 * ShareSDK's one-key share panel, whose title, text and link fields all point at the same address
 * as that image.
 */
package com.zenrira.dddh.mine.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.squareup.picasso.Picasso;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.SwipBackActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ShareActivity extends SwipBackActivity {
	@ViewInject(R.id.header_title)
	private TextView title;
	@ViewInject(R.id.my_image)
	private ImageView my_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		DrinkApplication.getInstance().addActivity(this);
		// Initialises ShareSDK with the app key when the screen opens; showShare calls initSDK
		// again before each share.
		ShareSDK.initSDK(this, "SHARESDK_APP_KEY");
		registerMessages();
		initData();
	}

	private void initData() {
		// Picasso loads asynchronously, so the image view stays empty until the download finishes
		// or fails.
		Picasso.with(this).load("http://www.app.example/api/qr")
				.into(my_image);
		title.setText("我的分享");
	}

	@Event({ R.id.back, R.id.share_bt })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share_bt:
			showShare();
			break;
		}
	}

	private void showShare() {
		ShareSDK.initSDK(this);
		// A new OnekeyShare is built on every tap, so no settings carry over between shares.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("滴滴代喝");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.app.example/api/qr");
		// text是分享文本
		oks.setText("扫描二维码下载");
		// url是分享链接
		oks.setUrl("http://www.app.example/api/qr");
		// comment是我对这条分享的评论
		oks.setComment("扫描二维码下载");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.app.example/api/qr");
		// 启动分享GUI
		oks.show(this);
	}
}
