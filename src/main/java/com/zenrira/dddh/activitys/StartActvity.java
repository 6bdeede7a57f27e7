/*
 * Shows either a first-run guide or a short splash before opening LoginActivity. The "frist" flag
 * in the "isFristStart" preferences defaults to "yes"; in that case a ViewPager pages through
 * three guide images with a row of dot indicators, and either button leads on. Otherwise the guide
 * views are hidden and enterHome is posted on handler to run 2000 ms later. enterHome is the only
 * place that sets the flag to "no", so the guide keeps appearing on each launch until one of its
 * exits is used.
 */
package com.zenrira.dddh.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrira.dddh.R;
import com.zenrira.dddh.adapters.StartViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class StartActvity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager viewpager;
	private List<View> views;
	private StartViewPagerAdapter adapter;
	private LinearLayout ll;
	private ImageView[] points; // 存储的点
	private int currentPoint; // viewpager当前显示的view下标
	Button btnIntoMain;
	Button btnTiaoGuo;

	int[] guideImages = new int[]{R.mipmap.login_bg,
			R.mipmap.login_bg, R.mipmap.login_bg};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_start);

		initView();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	/**
	 * True between onResume and onPause; it is static, so other code can read whether this screen
	 * is in front.
	 */
	public static boolean isForeground = false;

	@Override
	public void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	public void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops the delayed enterHome if the activity is destroyed within the 2000 ms, so
		// LoginActivity is not started afterwards.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		ll = (LinearLayout) findViewById(R.id.ll_activity_start_linearlayout);
		viewpager = (ViewPager) findViewById(R.id.vp_activity_start_viewpager);
		btnIntoMain = (Button) findViewById(R.id.btn_activity_start_into_main);
		btnTiaoGuo = (Button) findViewById(R.id.btn_activity_start_tiaoguo);

		SharedPreferences spf = getSharedPreferences("isFristStart", MODE_PRIVATE);
		String first = spf.getString("frist", "yes");
		System.out.println("frist"+first);
		if (first.equals("yes")) {

			// 初始化页面所需要数据
			initData();
		} else {
			ll.setVisibility(View.GONE);
			viewpager.setVisibility(View.GONE);
			btnIntoMain.setVisibility(View.GONE);
			btnTiaoGuo.setVisibility(View.GONE);
			// 2000毫秒后执行跳转方法
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					enterHome();
				}
			}, 2000);
		}

	}

	/**
	 * Its handleMessage does nothing; the handler is used only to post the delayed Runnable and to
	 * cancel it in onDestroy.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	private void enterHome() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		SharedPreferences spf = getSharedPreferences("isFristStart", MODE_PRIVATE);
		SharedPreferences.Editor edt = spf.edit();
		edt.putString("frist", "no");
		edt.commit();
		// finish removes the start screen, so going back from LoginActivity does not return here.
		finish();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// Hidden at first; setCurrentPoint makes it visible on the last page.
		btnIntoMain.setVisibility(View.INVISIBLE);

		views = new ArrayList<View>();
		// 初始化引导页视图列表
		adapter = new StartViewPagerAdapter(views);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		for (int i : guideImages) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(i);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(params);

			views.add(iv);
		}
		initPoint();

		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(this);

		btnTiaoGuo.setOnClickListener(this);
		btnIntoMain.setOnClickListener(this);
	}

	public void initPoint() {
		// The array length comes from guideImages (3), but the loop runs over ll's children, so ll
		// must have no more than three children, and at least one for the line below.
		points = new ImageView[guideImages.length];
		for (int i = 0; i < ll.getChildCount(); i++) {
			points[i] = (ImageView) ll.getChildAt(i);
			points[i].setImageResource(R.mipmap.start_point_normal);
			points[i].setOnClickListener(this);
			// The tag is the page index that onClick reads back in its default branch, so tapping
			// a dot jumps to its page.
			points[i].setTag(i);
		}
		currentPoint = 0;
		points[currentPoint].setImageResource(R.mipmap.start_point_select);
	}

	@Override
	public void onPageScrollStateChanged(int status) {

	}

	@Override
	public void onPageScrolled(int i, float f, int i1) {

	}

	@Override
	public void onPageSelected(int position) {
		System.out.println("onPageSelected+++position:" + position);
		setCurrentPoint(position);
	}

	/**
	 * 设置当前页指示
	 */
	private void setCurrentPoint(int position) {
		for (int i = 0; i < ll.getChildCount(); i++) {
			points[i] = (ImageView) ll.getChildAt(i);
			points[i].setImageResource(R.mipmap.start_point_normal);
		}
		points[position].setImageResource(R.mipmap.start_point_select);

		// 如果到最后一页
		if (position == points.length - 1) {
			btnIntoMain.setVisibility(View.VISIBLE);
		} else {
			btnIntoMain.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_activity_start_into_main:
				enterHome();
				break;
			case R.id.btn_activity_start_tiaoguo:
				enterHome();
				break;

			default:
				// Any clicked view other than the two buttons reaches here, so it must carry an
				// Integer tag, which only the dots are given.
				int i = (Integer) v.getTag();
				viewpager.setCurrentItem(i);
				break;
		}
	}
}
