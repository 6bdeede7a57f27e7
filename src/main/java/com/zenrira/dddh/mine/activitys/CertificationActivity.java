/*
 * Runs the certification screen: it shows the current review state, collects name, ID number, sex
 * and both ID-card photos, and submits them with the life photos. onCreate sends the status
 * request (action 1049), and handleMessage's CERTI_NAME case fills has_done, check_status, name
 * and card_number before ShowView picks which panel to show. Each gallery pick is downsampled,
 * saved and uploaded on a background thread. Its FILE reply is matched to a card side through the
 * uploadSides queue, which is filled in send order. The submit button checks every field, then
 * LoadData sends action 1005, and the CERT_SUBMIT reply opens a dialog whose button closes the
 * screen.
 */
package com.zenrira.dddh.mine.activitys;

import android.content.Context;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.zenrira.dddh.R;
import com.zenrira.dddh.activitys.LoginActivity;
import com.zenrira.dddh.app.ActivityHelper;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.mine.view.ChoiceSexDialog;
import com.zenrira.dddh.mine.view.DefineDialog;
import com.zenrira.dddh.mine.view.FileUtils;
import com.zenrira.dddh.request.CommonUtil;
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
 * 认证代喝师
 */

public class CertificationActivity extends SwipBackActivity implements DefineDialog.btCallback {

    /**
     * Text shown as the rejection reason when the status is "reback"; nothing in this class
     * assigns it, so it holds whatever was last stored in the static field.
     */
    public static String msgInfo;
    /**
     * Message ids registered in onCreate; handleMessage has one case for each of them.
     */
    private static final int[] MSG = {MsgConstant.CERTI_NAME, MsgConstant.FILE, MsgConstant.CERT_SUBMIT};
    @ViewInject(R.id.cert_right)
    private Button right;
    @ViewInject(R.id.certName)
    private EditText certName;
    @ViewInject(R.id.certCard)
    private EditText certCard;
    @ViewInject(R.id.card_image1)
    private ImageView card_image1;
    @ViewInject(R.id.card_image2)
    private ImageView card_image2;
    @ViewInject(R.id.cert_image1)
    private ImageView cert_image1;
    @ViewInject(R.id.cert_image2)
    private ImageView cert_image2;
    @ViewInject(R.id.cert_image3)
    private ImageView cert_image3;
    @ViewInject(R.id.cert_title)
    private TextView title;
    @ViewInject(R.id.user_name)
    private TextView user_name;
    @ViewInject(R.id.cert_text1)
    private TextView text1;
    @ViewInject(R.id.cert_text2)
    private TextView text2;
    @ViewInject(R.id.cert_text3)
    private TextView text3;
    @ViewInject(R.id.cert_smile)
    private RelativeLayout cert_smile;
    @ViewInject(R.id.cert_reback)
    private RelativeLayout cert_reback;
    @ViewInject(R.id.cert_pedding)
    private RelativeLayout cert_pedding;
    @ViewInject(R.id.cert_success)
    private RelativeLayout cert_success;
    @ViewInject(R.id.cert_uncert)
    private RelativeLayout cert_uncert;
    @ViewInject(R.id.cert_item)
    private LinearLayout cert_item;
    @ViewInject(R.id.user_image)
    private ImageView user_image;
    @ViewInject(R.id.user_ml)
    private TextView user_ml;
    @ViewInject(R.id.user_age)
    private TextView user_age;
    @ViewInject(R.id.cert_reson)
    private TextView cert_reson;
   @ViewInject(R.id.cert_sex)
   private TextView cert_sex;
    @ViewInject(R.id.cert_city)
    private TextView cert_city;
    private String name;
    private String card_number;
    /**
     * Server flag read in the CERTI_NAME reply; ShowView treats only the value 1 as "has submitted
     * before", and any other value, including the default 0, shows the blank entry form.
     */
    private int has_done;
    /**
     * Review state from the server; ShowView acts on "pending", "reback" and "success", and treats
     * null or the literal text "null" as not yet reviewed.
     */
    private String check_status;
    /**
     * Server paths of the uploaded front and back card images, set only by FILE replies; both must
     * be non-empty before submit proceeds.
     */
    private String image1Path;
    private String image2Path;

    /**
     * Static and starts empty; nothing in this class assigns it after its initializer, and submit
     * is refused while it is empty.
     */
    public static String  user_sex="";

    /**
     * Which card side the pending gallery pick belongs to; onActivityResult reads it to choose the
     * preview view and the queued side.
     */
    private boolean frontSide;
    private String imgPath;
    private String imgName;
    private Thread mThread;
    /**
     * One entry per upload started, with true for the front side; FILE replies and uploadFailed
     * each remove the oldest entry, so replies must arrive in send order for sides to match.
     */
    private final List<Boolean> uploadSides = new ArrayList<>();
    /**
     * Path of the most recently saved bitmap; the upload runnable reads it when it starts, not
     * when it is queued.
     */
    private String strPath;
    private Map<String, String> params;
    private DefineDialog defineDialog;
    private Map<String, File> files;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MsgConstant.CERTI_NAME:
                Log.d("LOG", "---是否认证----" + msg.obj);
                try {
                    // If parsing throws, the fields keep their earlier values and ShowView still
                    // runs with them.
                    JSONObject jsObj = new JSONObject((String) msg.obj);
                    has_done = CommonUtil.jsonParserInt(jsObj, "has_done");
                    check_status = CommonUtil.jsonParserString(jsObj, "check_status");
                    name = CommonUtil.jsonParserString(jsObj, "true_name");
                    card_number = CommonUtil.jsonParserString(jsObj, "card_number");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ShowView();

                break;

            case MsgConstant.FILE:

                // An empty queue means no upload from this screen is waiting, so the path is
                // ignored rather than assigned to a side.
                if (uploadSides.isEmpty()) {
                    break; // not an upload of this screen's (a life photo's reply after its screen closed)
                }
                // The side that was picked when this upload was sent, in the order they were sent.
                if (uploadSides.remove(0)) {
                    image1Path = (String) msg.obj;


                } else {
                    image2Path = (String) msg.obj;

                }

                Log.d("LOG", "---身份证---" + image1Path + "--反面---" + image2Path);
                ShowToast("上传成功");

                break;

            case MsgConstant.CERT_SUBMIT:
                // The activity is passed as the dialog's button callback, so click() dismisses it
                // and finishes the screen.
                defineDialog=new DefineDialog(this,this);
                defineDialog.setContent((String) msg.obj);
                defineDialog.setTitle("认证成功");
                defineDialog.show();

                break;
        }

        // Every message, handled or not, is also passed to the base class.
        return super.handleMessage(msg);
    }

    /**
     * 显示认证情况
     */
    private void ShowView() {
        Log.d("LOG", "--认证---" + has_done + "--check_status--" + check_status);

        // Server reports an earlier submission, so the panel depends on its review state.
        if (has_done == 1) {
            cert_item.setVisibility(View.VISIBLE);
            if (check_status != null && !check_status.equals("null")) {

                // Under review: the submit button is hidden, and the second step icon and label
                // are highlighted.
                if (check_status.equals("pending")) {
                    ActivityHelper.hideSoftInput(this);
                    right.setVisibility(View.GONE);
                    cert_pedding.setVisibility(View.VISIBLE);
                    cert_image2.setImageResource(R.mipmap.cert_pedding);
                    text2.setTextColor(getResources().getColor(R.color.bg_color));

                } else if (check_status.equals("reback")) {
                    ActivityHelper.hideSoftInput(this);
                    cert_reson.setText(msgInfo);
                    cert_reback.setVisibility(View.VISIBLE);
                    right.setVisibility(View.VISIBLE);
                    cert_image2.setImageResource(R.mipmap.cert_pedding);
                    text2.setTextColor(getResources().getColor(R.color.bg_color));
                } else if (check_status.equals("success")) {
                    ActivityHelper.hideSoftInput(this);
                    cert_smile.setVisibility(View.VISIBLE);
                    right.setVisibility(View.GONE);
                    cert_image3.setImageResource(R.mipmap.cert_success_c);
                    text3.setTextColor(getResources().getColor(R.color.bg_color));
                }
            } else {
                // Submitted but with no review state: the same entry form as the never-submitted
                // branch below.
                right.setVisibility(View.VISIBLE);
                cert_uncert.setVisibility(View.VISIBLE);
                cert_image1.setImageResource(R.mipmap.cert_no);

                // When the server already has a name and ID number, they are filled in and locked
                // so they cannot be edited.
                if (name != null && card_number != null) {
                    ActivityHelper.hideSoftInput(this);
                    certName.setText(name);
                    certCard.setText(card_number);
                    certName.setTextColor(getResources().getColor(R.color.black));
                    certCard.setTextColor(getResources().getColor(R.color.black));
                    certName.setClickable(false);
                    certCard.setClickable(false);
                    certCard.setFocusable(false);
                    certName.setFocusable(false);

                }
                text1.setTextColor(getResources().getColor(R.color.bg_color));
            }

        } else {
            right.setVisibility(View.VISIBLE);
            cert_item.setVisibility(View.VISIBLE);
            cert_uncert.setVisibility(View.VISIBLE);
            cert_image1.setImageResource(R.mipmap.cert_no);
            if (name != null && card_number != null) {
                ActivityHelper.hideSoftInput(this);
                certName.setText(name);
                certCard.setText(card_number);
                certName.setTextColor(getResources().getColor(R.color.black));
                certCard.setTextColor(getResources().getColor(R.color.black));
                certName.setClickable(false);
                certCard.setClickable(false);
                certCard.setFocusable(false);
                certName.setFocusable(false);
            }
            text1.setTextColor(getResources().getColor(R.color.bg_color));
        }


        // The city is fixed text; LoadData sends the same value as s_city.
        cert_city.setText("贵阳");

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        DrinkApplication.getInstance().addActivity(this);
        ActivityHelper.hideSoftInput(this);
        // Registered before initData sends the status request, so the reply has a handler to
        // reach.
        registerMessages(MSG);
        initData();
    }

    private void initData() {
        cert_uncert.setVisibility(View.GONE);

        // Clears the application-wide life-photo array, so photos left from an earlier visit are
        // not counted at submit.
        DrinkApplication.getInstance().setJsonArray(null);
        title.setText("认证代喝师");
        SharedPreferences sharedata = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        user_name.setText(sharedata.getString("nick_name", ""));
        user_ml.setText("" + sharedata.getInt("hot_level", 0));
        user_age.setText("" + sharedata.getInt("user_age", 0));
        // The stored avatar path is relative and is appended to the service host to form the image
        // URL.
        Picasso.with(this).load("http://www.service-host.example" + sharedata.getString("avatar_src", "")).into(user_image);

        if (isNetworkConnected()) {
            RequestParams params = new RequestParams();
            // Status request; its reply is parsed in handleMessage's CERTI_NAME case.
            params.addBodyParameter("action", "1049");
            XutilRequest.getInstance().RequestInfo(params);
        } else {
            ShowToast(getString(R.string.network_unavailable));
        }
    }

    @Event({R.id.back, R.id.cert_right, R.id.recert_bt, R.id.cert_sex, R.id.mine_rel5, R.id.card_image1, R.id.card_image2})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cert_right:

                //读取用户填写的数据并校验
                name = certName.getText().toString().trim();
                // Trimmed first, so input made only of spaces counts as empty.
                if (name.length() == 0 || name == null) {
                    ShowToast("请输入姓名");
                    certName.requestFocus();
                    break;
                }
                card_number = certCard.getText().toString().trim();
                if (card_number.length() == 0 || card_number == null) {
                    ShowToast("请输入身份证号");
                    certCard.requestFocus();
                    break;
                }
                // These paths exist only after an upload succeeded, so a photo that is picked but
                // not yet uploaded still blocks submit.
                if (image1Path == null || image1Path.length() == 0) {
                    ShowToast("请上传身份证正面照");
                    break;
                }
                if (image2Path == null || image2Path.length() == 0) {
                    ShowToast("请上传身份证反面照");
                    break;
                }

                if (user_sex.length()==0||user_sex==null){
                    ShowToast("请选择性别");
                    cert_sex.requestFocus();
                    break;
                }
                Log.d("LOG", "-shenghuozhao--" + DrinkApplication.getInstance().getJsonArray().toString());
                // Needs at least 6 life photos in the application array; with fewer,
                // LifePhotoActivity opens so the user can add them, and nothing is sent.
                if (DrinkApplication.getInstance().getJsonArray().length()<6) {
                    ShowToast("请上传不少于6张个人生活照");
                    startActivity(new Intent(this, LifePhotoActivity.class));
                    break;
                }

                LoadData();

                break;
            // Leaves the rejection panel and restores the entry form, matching ShowView's
            // not-yet-submitted layout.
            case R.id.recert_bt:
                right.setVisibility(View.VISIBLE);
                cert_reback.setVisibility(View.GONE);
                cert_item.setVisibility(View.VISIBLE);
                cert_uncert.setVisibility(View.VISIBLE);
                cert_image1.setImageResource(R.mipmap.cert_no);
                if (name != null && card_number != null) {
                    ActivityHelper.hideSoftInput(this);
                    certName.setText(name);
                    certCard.setText(card_number);
                    certName.setTextColor(getResources().getColor(R.color.black));
                    certCard.setTextColor(getResources().getColor(R.color.black));
                    certName.setClickable(false);
                    certCard.setClickable(false);
                    certCard.setFocusable(false);
                    certName.setFocusable(false);
                }
                text1.setTextColor(getResources().getColor(R.color.bg_color));
                break;
            case R.id.cert_sex:
                //选择性别对话框
                ChoiceSexDialog choiceSexDialog = new ChoiceSexDialog(this, cert_sex);
                choiceSexDialog.show();

                break;
            case R.id.mine_rel5:
                startActivity(new Intent(this, LifePhotoActivity.class));

                break;
            case R.id.card_image1:
                //上传身份证正面照

                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 2 is used for both sides; onActivityResult never checks it and
                // relies on frontSide instead.
                startActivityForResult(i, 2);
                // Setting the flag after starting the picker is enough, because the result is
                // delivered only after this handler returns.
                frontSide = true;

                break;

            case R.id.card_image2:
                //上传身份证反面照

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
                frontSide = false;
                break;


        }
    }

    private void LoadData() {
        if (isNetworkConnected()) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "1005");
            JSONObject js_request = new JSONObject();
            try {
                js_request.put("s_city", "贵阳");
                js_request.put("s_sex", user_sex);
                js_request.put("s_name", name);
                js_request.put("s_idcode", card_number);
                js_request.put("photos", DrinkApplication.getInstance().getJsonArray());
                js_request.put("pic_front_src", image1Path);
                js_request.put("pic_back_src", image2Path);
                js_request.put("qtype","freeworker");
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick changes no preview and queues no upload.
        switch (resultCode) {
            case RESULT_OK:
                if (data != null) {
                    Uri uri = data.getData();
                    // Columns are read by index, so 0 is the file path and 1 the display name,
                    // matching the projection order.
                    Cursor cursor = getContentResolver().query(uri,
                            new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME}, null, null, null);
                    // A missing or empty cursor ends the pick quietly, with nothing queued.
                    if (cursor == null || !cursor.moveToFirst()) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        break;
                    }
                    imgPath = cursor.getString(0);
                    imgName = cursor.getString(1);
                    cursor.close();

                    Log.d("LOG", "相片---" + imgPath + "----" + imgName);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    // The decoder rounds this down to a power of two, so it acts as 8: a 4000×3000
                    // photo decodes to about 500×375, and that smaller bitmap is what gets saved
                    // and uploaded.
                    options.inSampleSize = 10;
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);

                    if (frontSide) {
                        card_image1.setImageBitmap(bitmap);
                    } else if (!frontSide) {
                        card_image2.setImageBitmap(bitmap);
                    }

                    // Current time in milliseconds as the saved file name, so two picks made in
                    // different milliseconds get different files.
                    String fileName = String.valueOf(System.currentTimeMillis());
                    strPath = FileUtils.saveBitmap(bitmap, fileName);
                    Log.d("LOG", "相片路径---" + strPath);

                    // The side is queued before the thread starts, so its position in the queue
                    // follows the order uploads are sent.
                    uploadSides.add(frontSide);
                    mThread = new Thread(myThread);
                    mThread.start();
                }
                break;
        }

    }

    /**
     * 上传文件
     */
    private Runnable myThread = new Runnable() {
        @Override
        public synchronized void run() {
            final File file = new File(strPath);
            params = new HashMap<>();
            params.put("action", "999");
            // The login token is read from LoginActivity's static field when the upload runs.
            params.put("token", LoginActivity.token);
            params.put("is_json_string", "1");
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("file_type", "img");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("data", jsonObject.toString());
            Log.d("LOG", "上传图片文件---" + file);
            files = new HashMap<>();
            files.put("file", file);
            Log.d("LOG", "图片文件---" + files.toString());
            if (isNetworkConnected()) {
                try {
                    // On success nothing changes here; the path arrives later as a FILE message,
                    // which removes the queue entry.
                    if (!UpLoadFile.post("https://www.service-host.example/api", params, files)) {
                        uploadFailed(null); // the server's refusal is already shown
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    uploadFailed("上传失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadFailed("上传失败");
                }
            } else {
                // With no network the upload is dropped, but its queued side is still removed so
                // later replies stay aligned.
                uploadFailed(getString(R.string.network_unavailable));
            }
        }
    };


    /** An upload that got no path back: its side is dropped and the user told, from the main thread. */
    private void uploadFailed(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops the oldest queued side, since its reply will never come; a null text only
                // skips the toast.
                uploadSides.remove(0);
                if (text != null) {
                    ShowToast(text);
                }
            }
        });
    }

    @Override
    public void click(View v) {
        defineDialog.dismiss();
        finish();
    }
}
