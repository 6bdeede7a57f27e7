/*
 * Pages through the photo list held by DrinkApplication, starting at the index given in the "pos"
 * Intent extra, and lets the user delete the visible photo. pos follows the pager through
 * MyOnPageChangeListener. The delete button opens a DeleteDialog whose click callback posts action
 * 1045 naming that photo. A DELETE_PHOTO message then removes the entry at deletePos from the
 * shared list, clamps pos and rebuilds the pager with a fresh adapter.
 */
package com.zenrira.dddh.mine.activitys;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.zenrira.dddh.R;
import com.zenrira.dddh.activitys.LoginActivity;
import com.zenrira.dddh.app.BaseActivity;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.mine.adapter.ShowPhotoAdapter;
import com.zenrira.dddh.mine.bean.PhotoBean;
import com.zenrira.dddh.mine.view.DeleteDialog;
import com.zenrira.dddh.request.XutilRequest;
import com.zenrira.dddh.views.ExtendViewPager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 查看相片
 * 
 */
public class ShowPhotoActivity extends BaseActivity implements
		DeleteDialog.deleteCallback
{
	/**
	 * Codes passed to registerMessages in onCreate.
	 */
	private static final int[] MSG=
	{ MsgConstant.DELETE_PHOTO };
	@ViewInject(R.id.photo_viewpager)
	private ExtendViewPager pager;
	@ViewInject(R.id.photo_num)
	private TextView photo_num;
	@ViewInject(R.id.photo_pos)
	private TextView photo_pos;

	private List<PhotoBean> list;
	private ShowPhotoAdapter adapter;
	// 当前位置
	private int pos;
	// the position whose photo the last delete request sent
	private int deletePos;
	private DeleteDialog deleteDialog;

	@Override
	protected boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		// Every 1045 reply removes the photo that DeletePhoto sent (deletePos), even when the
		// user has swiped to another page meanwhile.
		case MsgConstant.DELETE_PHOTO:
			Log.d("LOG", "----删除相册----" + msg.obj);
			ShowToast((String) msg.obj);
			//从相片列表中删除
			List<PhotoBean> photoList = DrinkApplication.getInstance()
					.getList();
			// After the last photo goes, pos moves back onto the photo that is now last.
			photoList.remove(deletePos);
			// With three photos and pos 2, deleting leaves pos at 1; when the list empties, pos
			// becomes -1 and the counter then reads 0.
			pos = Math.min(pos, photoList.size() - 1);
			DrinkApplication.getInstance().setList(photoList);
			RefreshData();
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photo);
		DrinkApplication.getInstance().addActivity(this);
		// The extra is a string, and parseInt throws NumberFormatException if it is missing or not
		// a number; "2" opens the third photo with the counter at 3.
		pos = Integer.parseInt(getIntent().getStringExtra("pos"));
		registerMessages(MSG);
		initData();
	}

	/**
	 * 刷新数据
	 */
	private void RefreshData()
	{

		// Same steps as initData; setting a new adapter makes the pager redraw from the shrunken
		// list and jump to pos.
		list = DrinkApplication.getInstance().getList();
		photo_num.setText("" + list.size());
		// apply数据
		adapter = new ShowPhotoAdapter(this, list);
		pager.setAdapter(adapter);
		// 设置当前位置
		pager.setCurrentItem(pos);
		photo_pos.setText("" + (pos+1));
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initData()
	{

		list = DrinkApplication.getInstance().getList();
		photo_num.setText("" + list.size());
		// apply数据
		adapter = new ShowPhotoAdapter(this, list);
		pager.setAdapter(adapter);
		// 设置当前位置
		pager.setCurrentItem(pos);
		// pos is zero-based and the label one-based, so index 0 shows 1.
		photo_pos.setText("" + (pos+1));

		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Event(
	{ R.id.photo_back, R.id.photo_delete })
	private void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.photo_back:
			this.finish();
			break;
		case R.id.photo_delete:
			// A new dialog is built on each tap, and the field keeps the latest one so click can
			// dismiss it.
			deleteDialog = new DeleteDialog(this, this);
			deleteDialog.setContent("确定删除该相片？");
			deleteDialog.show();
			break;
		}
	}

	@Override
	public void click(View view)
	{
		// Called through the deleteCallback interface; the dialog closes before the request is
		// sent, even when offline.
		deleteDialog.dismiss();
		DeletePhoto();
	}

	/**
	 * 删除相片
	 */
	private void DeletePhoto()
	{
		if (isNetworkConnected())
		{
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "1045");
			JSONArray jsArray = new JSONArray();
			deletePos = pos;
			jsArray.put(list.get(pos).getPhotoImage());
			params.addBodyParameter("token",LoginActivity.token);
			JSONObject js_request = new JSONObject();
			try
			{
				// data is {"photos":[x]}, with x the photo's getPhotoImage value, so each request
				// names one photo; the token goes as its own body parameter.
				js_request.put("photos", jsArray);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			Log.d("LOG", "----js_request----" + js_request.toString());
			params.addBodyParameter("data", js_request.toString());
			XutilRequest.getInstance().RequestInfo(params);
		} else
		{
			this.ShowToast(R.string.network_unavailable);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		/**
		 * Only onPageSelected changes state; the other two callbacks just log.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0)
		{

			Log.d("LOG", "onPageScrollStateChanged  arg0=" + arg0);

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

			Log.d("LOG", "onPageScrolled  arg0=" + arg0 + ",arg1=" + arg1
					+ ",arg2=" + arg2);

		}

		@Override
		public void onPageSelected(int arg0)
		{

			Log.d("LOG", "onPageSelected  arg0=" + arg0);
			pager.setCurrentItem(arg0);

			// Keeping pos in step means the next delete and any refresh target the page now shown.
			pos =arg0;
			photo_pos.setText("" + (arg0+1));
		}
	}
}
