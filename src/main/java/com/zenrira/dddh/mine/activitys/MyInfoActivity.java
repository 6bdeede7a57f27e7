/*
 * Shows and edits the signed-in user's profile, filling its views from the "userdata"
 * SharedPreferences and sending changes to the server through XutilRequest. Saving runs in order:
 * the save button's validation, then ChangeMyInfo (action 1046); when KEEPINFO arrives,
 * handleMessage writes the same fields back to preferences and redraws. The avatar path runs
 * gallery pick, then onActivityResult (decode, show, save), then a background upload (action 999),
 * then FILE with the path, then HeadData (action 1043), then HEAD_IMAGE, which stores avatar_src.
 * Fields such as name, sex_eng, height and imagePath carry values between these steps, so each
 * later step relies on the earlier one having set them.
 */
package com.zenrira.dddh.mine.activitys;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.zenrira.dddh.R;
import com.zenrira.dddh.activitys.LoginActivity;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.bean.TotalBean;
import com.zenrira.dddh.mine.view.ChoiceTCDialog;
import com.zenrira.dddh.mine.view.ChoiceTotalDialog;
import com.zenrira.dddh.mine.view.FileUtils;
import com.zenrira.dddh.request.UpLoadFile;
import com.zenrira.dddh.request.XutilRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Implements OnCheckedChangeListener so that the personality radio group can keep XingGeDes in
 * step with the checked tag.
 */
public class MyInfoActivity extends SwipBackActivity implements RadioGroup.OnCheckedChangeListener {
	@ViewInject(R.id.head_right)
	private TextView right;
	@ViewInject(R.id.header_title)
	private  TextView  head_title;
	@ViewInject(R.id.my_head)
	private  ImageView my_head;
	@ViewInject(R.id.my_name)
	private EditText  my_name;
	@ViewInject(R.id.my_sex)
	private TextView my_sex;
	@ViewInject(R.id.my_height)
	private TextView   my_height;
	@ViewInject(R.id.my_weight)
	private  TextView  my_weight;
	@ViewInject(R.id.my_info)
	private EditText   my_info;
	@ViewInject(R.id.my_age)
	private  TextView  my_age;
	@ViewInject(R.id.info_sc)
	private TextView     info_sc;
	@ViewInject(R.id.info_jl)
	private TextView   info_jl;
	@ViewInject(R.id.info_rel1)
	private RelativeLayout   info_rel1;
	@ViewInject(R.id.info_radio)
	private RadioGroup  radioGroup;
	@ViewInject(R.id.mine_info)
	private LinearLayout mine_info;
	
	
	private TotalBean  bean;
	private List<String>  tagList;
	private String  XingGeDes;
	/**
	 * Registered in onCreate; handleMessage only acts on these three codes and hands everything
	 * else to the superclass.
	 */
	private static final int MSG[] = { MsgConstant.FILE, MsgConstant.HEAD_IMAGE, MsgConstant.KEEPINFO };
	//从相册选取图片
	private static final int TAKE_PHOTO = 2;
	
	/**
	 * name through jiuliang are captured when save is clicked and read again when KEEPINFO
	 * arrives, so the saved values are those that were sent, not whatever the views show later.
	 */
	private String name ="";
	private String sex="";
	/**
	 * Set only in ChangeMyInfo to the English form ("male", "female" or "shemale") that is also
	 * persisted under user_sex.
	 */
	private String sex_eng;
	private String height="";
	private String weight="";
	private String info="";
	private String techang="";
	private String jiuliang="";
	/**
	 * Set when FILE arrives and written as avatar_src when HEAD_IMAGE arrives, so HEAD_IMAGE is
	 * meaningful only after a FILE message.
	 */
	private String imagePath;
	
	/**
	 * Set in onActivityResult before the upload thread starts; the Runnable reads it to build the
	 * File.
	 */
	private String strPath;// file 获取到的文件路径
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		DrinkApplication.getInstance().addActivity(this);
		// Registration happens before initView so replies to requests started from this screen
		// reach handleMessage.
		registerMessages(MSG);
		initView();
	}
	private void initView() {
		SharedPreferences sharedata = getSharedPreferences("userdata", MODE_PRIVATE);
		String user_type=sharedata.getString("user_type", "");
		// Only "free_worker" users see the mine_info section, and the save check requires
		// specialty and drinking capacity only while that section is visible.
		if(user_type.equals("free_worker")){
			mine_info.setVisibility(View.VISIBLE);
		}else{
			mine_info.setVisibility(View.GONE);
		}
		// Takes the first entry of the application-wide list; an empty list throws here before any
		// view is filled.
		bean= DrinkApplication.getInstance().getTotalList().get(0);
		AddRadioButton();
		head_title.setText(R.string.mine_info);
		right.setText(R.string.keep);
		KeepMyInfo();
	}
	public void  photo(){
		 Intent  ac = new Intent("android.media.action.IMAGE_CAPTURE");
		 // onActivityResult switches only on resultCode, so a result for this request goes down
		 // the same URI-query path as a gallery pick.
		 startActivityForResult(ac, TAKE_PICTURE); 
	}
    private String  imgPath;
    private String  imgName;
    private static final int  TAKE_PICTURE = 1;
	/**
	 * Radio button ids are set to their list index (0, 1, 2…), which lets onCheckedChanged turn an
	 * id straight back into a tagList position; an empty tagList makes get(0) throw.
	 */
	private void AddRadioButton() {
		tagList=bean.getTagList();
		Log.d("LOG", "----性格----"+tagList.toString());
		for (int f = 0; f < tagList.size(); f++) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radiobutton, radioGroup, false);
			radioButton.setText(tagList.get(f));
			radioButton.setId(f);
			radioGroup.addView(radioButton);
		}
		radioGroup.check(0);
		// check(0) runs before the listener is attached, so no callback fires for it and the
		// default tag has to be assigned by hand here.
		XingGeDes=tagList.get(0);
		radioGroup.setOnCheckedChangeListener(this);
	}
	/**
	 * Also called after a successful save to redraw. Missing int preferences default to 0, so
	 * height, weight and age show "0", which then passes the non-empty checks on save.
	 */
	private void KeepMyInfo() {
		SharedPreferences sharedata = getSharedPreferences("userdata", MODE_PRIVATE);
		my_name.setText(sharedata.getString("nick_name", ""));
		my_height.setText(sharedata.getInt("user_height", 0)+"");
		my_weight.setText(sharedata.getInt("user_weight", 0)+"");
		my_height.setTextColor(getResources().getColor(R.color.bg_color));
		my_weight.setTextColor(getResources().getColor(R.color.bg_color));
		my_name.setTextColor(getResources().getColor(R.color.bg_color));
		if(sharedata.getString("user_desc", "").equals("")||sharedata.getString("user_desc", "").length()==0){
			my_info.setHint("暂无个人签名");	
		}else{
			my_info.setText(sharedata.getString("user_desc", ""));
			my_info.setTextColor(getResources().getColor(R.color.bg_color));
		}
		my_age.setText(sharedata.getInt("user_age", 0)+"");
		my_age.setTextColor(getResources().getColor(R.color.bg_color));
		// Once a sex is stored, the text view is made non-clickable and non-focusable; with no
		// stored value only a hint is shown, so the text stays empty and save is refused.
		if(sharedata.getString("user_sex", "").equals("male")){
			my_sex.setText("男");
			my_sex.setClickable(false);
			my_sex.setFocusable(false);
			my_sex.setTextColor(getResources().getColor(R.color.bg_color));
		}else if(sharedata.getString("user_sex", "").equals("female")){
			my_sex.setText("女");
			my_sex.setClickable(false);
			my_sex.setFocusable(false);
			my_sex.setTextColor(getResources().getColor(R.color.bg_color));
		}else{
			my_sex.setHint("暂无性别");
		}
		// avatar_src is appended to a fixed host; with no stored value the request goes to the
		// host root.
		Picasso.with(this).load("http://www.sample-host.example"+sharedata.getString("avatar_src", "")).into(my_head);
	}
	@Event(value = { R.id.my_head, R.id.info_rel0, R.id.info_rel2, R.id.info_rel3, R.id.head_right, R.id.back,R.id.info_rel1, R.id.info_rel4 })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_head:
			//从相册里面获取图片
			 Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);   
             startActivityForResult(intent, TAKE_PHOTO);
			break;
		case R.id.info_rel0:
			List<String>  sex2=new ArrayList<>();
			sex2.add("男");
			sex2.add("女");
			final ChoiceTotalDialog   dialog = new ChoiceTotalDialog(this, sex2, my_sex,"性别选择");
			dialog.show();
			break;
		case R.id.info_rel2:
			List<String>  list1=new ArrayList<>();
			// Offers heights 100 to 249 (150 entries); the weight list below offers 35 to 99 (65
			// entries). Both are numeric strings, which Integer.parseInt relies on in
			// handleMessage.
			for (int f = 100; f < 250; f++) {
				list1.add(f+"");
			}
			ChoiceTotalDialog  dialog1 = new ChoiceTotalDialog(this, list1, my_height,"身高选择");
			dialog1.show();
			break;
		case R.id.info_rel3:
			List<String>  list2=new ArrayList<>();
			for (int f = 35; f < 100; f++) {
				list2.add(f+"");
			}
			ChoiceTotalDialog  dialog2 = new ChoiceTotalDialog(this, list2, my_weight,"体重选择");
			dialog2.show();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.head_right:/******保存个人信息***/
			// Each check returns early with a toast, so ChangeMyInfo runs only when every required
			// field is filled.
			name=my_name.getText().toString().trim();
			if(name.length()==0||name==null){
				ShowToast("昵称不能为空");
				my_name.requestFocus();
				return;
			}
			sex=my_sex.getText().toString().trim();
			if(sex.length()==0||sex==null){
				ShowToast("性别不能为空");
				return;
			}
			height= my_height.getText().toString().trim();
			if(height.length()==0||height==null){
				ShowToast("身高不能为空");
				return;
			}
			weight=my_weight.getText().toString().trim();
			if(weight.length()==0||weight==null){
				ShowToast("体重不能为空");
				return;
			}
			info = my_info.getText().toString().trim();
			//需要修改的参数
			techang=info_sc.getText().toString().trim();
			// Specialty and drinking capacity are enforced only when mine_info is visible,
			// matching the user_type check in initView.
			if(mine_info.getVisibility()==View.VISIBLE&&(techang.length()==0||techang==null)){
				ShowToast("特长不能为空");
				return;
			}
			jiuliang=info_jl.getText().toString().trim();
			if(mine_info.getVisibility()==View.VISIBLE&&(jiuliang.length()==0||jiuliang==null)){
				ShowToast("酒量不能为空");
				return;
			}
			ChangeMyInfo();
			break;
		case R.id.info_rel1:
			List<String>  jslist=bean.getJlList();
			ChoiceTotalDialog  dialog3 = new ChoiceTotalDialog(this, jslist, info_jl,"酒量选择");
			dialog3.show();
			break;
		case R.id.info_rel4:
			ChoiceTCDialog tc=new ChoiceTCDialog(this, info_sc);
			tc.show();
			break;
		default:
			break;
		}
	}
	/**
	 * Packs the profile into one JSON string sent as the "data" body parameter with action 1046. A
	 * JSONException is only printed, so a partly filled object is still sent.
	 */
	private void ChangeMyInfo() {
		if (isNetworkConnected()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "1046");
			JSONObject js_request = new JSONObject();
			try {
				js_request.put("nick_name",name);
				// The displayed Chinese label is mapped to the English value the server and
				// preferences use; any other text becomes "shemale".
				if(sex.equals("男")){
					js_request.put("user_sex", "male");
					sex_eng="male";
				}else if(sex.equals("女")){
					js_request.put("user_sex", "female");
					sex_eng="female";
				}else{
					js_request.put("user_sex", "shemale");
					sex_eng="shemale";
				}
				
				js_request.put("user_height", height);
				js_request.put("user_weight", weight);
				js_request.put("user_desc", info);
				js_request.put("user_job", "程序员");
				js_request.put("user_techang", techang);
				js_request.put("user_xingge", XingGeDes);
				js_request.put("user_jiuliang", jiuliang);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.addBodyParameter("data", js_request.toString());
			XutilRequest.getInstance().RequestInfo(params);
		} else {
			ShowToast(R.string.network_unavailable);
		}
	}
	@Override
	protected boolean handleMessage(Message msg) {
		// FILE carries the uploaded file's path as a String; it is sent as the new avatar at once
		// and kept in imagePath for HEAD_IMAGE.
		switch (msg.what) {
		case MsgConstant.FILE:
			Log.d("LOG", "修改头像---" + msg.obj);
			HeadData((String)msg.obj);
			imagePath=(String)msg.obj;
			break;
		case MsgConstant.HEAD_IMAGE:
			ShowToast((String)msg.obj);
			SharedPreferences.Editor avatarEditor=getSharedPreferences("userdata", MODE_PRIVATE).edit();
			avatarEditor.putString("avatar_src", imagePath);
			avatarEditor.commit();
			break;
		case MsgConstant.KEEPINFO:
			ShowToast((String)msg.obj);
			SharedPreferences.Editor editor=getSharedPreferences("userdata", MODE_PRIVATE).edit();
			editor.putString("nick_name",name);
			editor.putString("user_sex",sex_eng);
			// parseInt throws if the text is not numeric; the dialog lists and stored ints always
			// give digits.
			editor.putInt("user_height", Integer.parseInt(height));
			editor.putInt("user_weight",Integer.parseInt(weight));
			editor.putString("user_desc", info);
			editor.commit();
			// Re-reads preferences so the views show exactly what was just persisted.
			KeepMyInfo();
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}
	//接收到相片以后进行是实际的操作
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			if(data!=null){
				Uri  uri=data.getData();
				ContentResolver  resolver=getContentResolver();
				// Asks the media provider for the file path (DATA) and display name of the picked
				// image; an empty or missing cursor is closed and the result ignored.
				Cursor cursor=resolver.query(uri, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME},null,null, null);
				if(cursor==null||!cursor.moveToFirst()){//如果为true则表示游标不为空
					if(cursor!=null){
						cursor.close();
					}
					break;
				}
				imgPath=cursor.getString(0);//得到图片的真实的路径
				imgName=cursor.getString(1);
				cursor.close();
				Log.d("LOG", "相片---"+imgPath+"----"+imgName);
				BitmapFactory.Options  options=new BitmapFactory.Options();
				options.inJustDecodeBounds=false;
				// BitmapFactory rounds inSampleSize down to a power of two, so 10 acts as 8: a
				// 4000×3000 photo decodes to 500×375.
				options.inSampleSize=10;
				Bitmap  bitmap=BitmapFactory.decodeFile(imgPath, options);
				my_head.setImageBitmap(bitmap);//对图片进行显示
				// The current time in milliseconds names the saved copy, so repeated picks do not
				// overwrite each other.
				String  strName=String.valueOf(System.currentTimeMillis());
				strPath=  FileUtils.saveBitmap(bitmap, strName);
				Log.d("LOG", "相片路径---"+strPath);
				// The upload does blocking network I/O, so it runs on its own thread rather than
				// the UI thread.
				mThread=new Thread(myThread);//用一个线程上传当前得到的头像
				mThread.start();
			}
			break;

		default:
			break;
		}
	}
	private Thread mThread;
	   
	/**
	 * Builds a multipart upload: form fields action 999, the token from LoginActivity,
	 * is_json_string 1 and data {"file_type":"img"}, plus the saved image under "file".
	 * IOException or JSONException only shows "上传失败".
	 */
	private Runnable myThread=new Runnable() {
		
		@Override
		public void run() {
			File file = new File(strPath);// 设置路径
			params = new HashMap<String, String>();  
			params.put("action", "999");
			params.put("token", LoginActivity.token);  
			params.put("is_json_string", "1");   
			JSONObject jsonObject = new JSONObject();   
			try {
				jsonObject.put("file_type", "img");
			} catch (JSONException e) {
				e.printStackTrace();
			}   
			params.put("data", jsonObject.toString());
			Log.d("LOG", "上传图片文件---"+file);
			files = new HashMap<String, File>();  
			files.put("file", file); 
			Log.d("LOG", "图片文件---"+files.toString());  
			if (isNetworkConnected()) {
				try {
					UpLoadFile.post("https://www.sample-host.example/api", params, files);
				} catch (IOException e) {
					e.printStackTrace();
					toast("上传失败");
				} catch (JSONException e) {
					e.printStackTrace();
					toast("上传失败");
				}
			} else {
				toast(getString(R.string.network_unavailable));
			}
		}
	};
	/**
	 * Rebuilt on every upload run, so each upload starts from fresh maps.
	 */
	private Map<String, String> params;
    private Map<String, File>   files;
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/*****修改头像****/
	private void HeadData(String strImage) {
		if (isNetworkConnected()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "1043");
			JSONObject js_request = new JSONObject();
			try {
				js_request.put("avatar_src", strImage);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.addBodyParameter("data", js_request.toString());
			Log.d("LOG", "--------" + strImage);
			XutilRequest.getInstance().RequestInfo(params);
		} else {
			ShowToast(R.string.network_unavailable);
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton tempButton=(RadioButton) findViewById(checkedId);//通过RadioButton的ID获取当前的按钮的对象
		//用来显示当前选中的值
		XingGeDes=tagList.get(tempButton.getId());
	}
}
