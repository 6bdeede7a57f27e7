/*
 * Lists the signed-in user's album photos in a grid and uploads new ones taken with the camera or
 * picked in the album screen. initData posts action 1050 and clears the grid; handleMessage fills
 * it from the MSG_PHOTO JSON array, or shows the empty layout when that array is empty. A new
 * photo is saved to a file and its path goes into imageList. The myThread runnable then posts each
 * file with action 999, and each FILE reply adds one string to jsonArray. Once the batch is done,
 * addPhotoThread sends all of jsonArray as "photos" with action 1044, and an ADD_PHOTO message
 * reloads the grid.
 */
package com.zenrira.dddh.mine.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.zenrira.dddh.R;
import com.zenrira.dddh.activitys.LoginActivity;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.mine.adapter.PhotoAdapter;
import com.zenrira.dddh.mine.bean.PhotoBean;
import com.zenrira.dddh.mine.view.FileUtils;
import com.zenrira.dddh.photo.AlbumActivity;
import com.zenrira.dddh.photo.util.Bimp;
import com.zenrira.dddh.photo.util.ImageItem;
import com.zenrira.dddh.photo.util.Res;
import com.zenrira.dddh.request.UpLoadFile;
import com.zenrira.dddh.request.XutilRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MyPhotoActivity extends SwipBackActivity implements AdapterView.OnItemClickListener {

    /**
     * The grid and the two layouts below it are swapped by visibility, so exactly one of
     * photo_grid and photo_empty shows at a time.
     */
    @ViewInject(R.id.my_photo_grid)
    private GridView my_photo_grid;
    private PhotoAdapter adapter;
    /**
     * Backs the adapter and is also handed to DrinkApplication when a cell is tapped, so the photo
     * viewer reads the same entries.
     */
    private List<PhotoBean> list;
    /**
     * Static, and decoded once in every onCreate from the add_image resource.
     */
    public static Bitmap bitmap;
    @ViewInject(R.id.title)
    private TextView title;

    private Map<String, String> params;
    /**
     * Holds the local file paths of the current upload batch; it is rebuilt before each batch and
     * read by myThread.
     */
    private	List<String> imageList;
    private	Map<String, File> files;
    /**
     * Built fresh at the start of every upload batch and appended to by each FILE message;
     * addPhotoThread sends it in full.
     */
    private JSONArray jsonArray;
    @ViewInject(R.id.photo_grid)
    private LinearLayout photo_grid;
    @ViewInject(R.id.photo_empty)
    private RelativeLayout photo_empty;


    /**
     * The message codes this activity subscribes to through registerMessages; handleMessage only
     * switches on these three.
     */
    private static final int[] MSG = new int[]{MsgConstant.MSG_PHOTO, MsgConstant.FILE, MsgConstant.ADD_PHOTO};
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MsgConstant.MSG_PHOTO:
                Log.d("LOG", "----我的相册----" + msg.obj);
                try {
                    // msg.obj must be a JSON array string; a parse failure is only logged and
                    // leaves the grid and empty view unchanged.
                    JSONArray jsArray = new JSONArray((String)msg.obj);
                    if (jsArray.length() != 0) {
                        photo_grid.setVisibility(View.VISIBLE);
                        photo_empty.setVisibility(View.GONE);
                        AddMyPhoto(jsArray);
                    }else {
                        photo_empty.setVisibility(View.VISIBLE);
                        photo_grid.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case MsgConstant.FILE:
                photo_grid.setVisibility(View.VISIBLE);
                photo_empty.setVisibility(View.GONE);
                // Each FILE reply adds its string to the batch, so three uploads give three
                // entries for the single album update.
                jsonArray.put((String)msg.obj);
                ShowToast("上传成功");
                break;
            case MsgConstant.ADD_PHOTO:
                // initData replaces the list and adapter, so the reload starts from an empty grid
                // instead of adding to the rows already shown.
                initData();
                break;

        }
        return super.handleMessage(msg);
    }
    /**
     * Turns each array element into a PhotoBean from its string form and appends it. A bad element
     * is skipped and the loop goes on, and the adapter is refreshed after every added bean.
     */
    private void AddMyPhoto(JSONArray jsArray){
        for (int i = 0; i < jsArray.length(); i++) {
            try {
                PhotoBean bean = new PhotoBean(jsArray.get(i).toString());
                list.add(bean);
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because the popup is anchored to this root view when the add button is
        // pressed.
        parentView = getLayoutInflater().inflate(R.layout.activity_my_photo, null);
        setContentView(parentView);
        Res.init(this);
        bitmap = BitmapFactory.decodeResource(
                getResources(),
                R.mipmap.add_image);
        // Builds the popup before any click can call pop.showAtLocation.
        Init();
        // Subscribes to MSG before initData sends its first request.
        registerMessages(MSG);
        initView();
        initData();
    }
    private void initView() {
        title.setText(R.string.photo_title);
        my_photo_grid.setOnItemClickListener(this);
    }
    /**
     * Every call discards the old list and adapter, then asks for the whole album again with
     * action 1050. Offline, it only shows a toast and leaves the grid empty.
     */
    private void initData() {
        //照片列表
        list = new ArrayList<PhotoBean>();
        adapter = new PhotoAdapter(this, list);
        my_photo_grid.setAdapter(adapter);
        if (isNetworkConnected()) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "1050");
            XutilRequest.getInstance().RequestInfo(params);
        } else {
            ShowToast(getString(R.string.network_unavailable));
        }
    }
    @Event({R.id.back,R.id.photo_image_add})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.photo_image_add:
                // Slides the popup body in and shows the popup along the bottom of the screen.
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;

        }
    }
    private LinearLayout ll_popup;
    private PopupWindow pop = null;
    private View parentView;

    /**
     * Builds the bottom popup with three choices: camera, album or cancel. Tapping the dimmed
     * parent area also closes it. Each button closes the popup and clears the slide-in animation
     * so it can run again next time.
     */
    public void Init() {
        pop = new PopupWindow(this);

        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPhotoActivity.this, AlbumActivity.class);
                // The album screen's result comes back through onActivityResult under TAKE_PHOTO,
                // which then runs loading().
                startActivityForResult(intent, TAKE_PHOTO);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                pop.dismiss();
                ll_popup.clearAnimation();

            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The viewer gets the list through the application object rather than the intent; the
        // position travels as a string extra, so tapping cell 3 sends "3".
        DrinkApplication.getInstance().setList(list);
        Log.d("LOG", "---pos---" + position);
        startActivity(new Intent(this, ShowPhotoActivity.class).putExtra("pos", "" + position));
    }
    /**
     * Request codes that tell the camera result (1) from the album result (2) in onActivityResult.
     */
    private static final int TAKE_PICTURE = 0x000001;
    private static final int TAKE_PHOTO = 0x000002;

    private Thread mThread;
    private Thread addThread;
    /**
     * Runs on its own thread. It wraps the batch's collected strings as {"photos": jsonArray} and
     * posts it under action 1044, or shows a toast when offline.
     */
    private Runnable addPhotoThread = new Runnable() {
        @Override
        public void run() {
            if (isNetworkConnected()) {
                RequestParams reParams = new RequestParams();
                reParams.addBodyParameter("action", "1044");
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("photos",jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reParams.addBodyParameter("data",jsonObject.toString());
                XutilRequest.getInstance().RequestInfo(reParams);
            }else {
                toast(getString(R.string.network_unavailable));
            }
        }
    };

    //选择图片第一种在这边实现
    public void loading() {
        // When the selection count still equals Bimp.max, nothing new counts as picked, so only a
        // toast is shown; otherwise Bimp.max is raised by one and every selected bitmap is saved
        // and uploaded.
        if(Bimp.max == Bimp.tempSelectBitmap.size()){
            ShowToast("尚未选择上传图片");
        } else {
            Bimp.max += 1;
            imageList=new ArrayList<String>();
            photo_grid.setVisibility(View.VISIBLE);
            photo_empty.setVisibility(View.GONE);
            Log.d("LOG","---相册----"+Bimp.tempSelectBitmap.size());
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                //将同时选择的图片用不同的String存储
                String fileName= String.valueOf(System.currentTimeMillis());
                Bitmap bm = Bimp.tempSelectBitmap.get(i).getBitmap();
                Log.d("LOG","---相册地址----"+Bimp.tempSelectBitmap.get(i).getImagePath());
                // saveBitmap returns the saved file's path, which myThread later opens and
                // uploads.
                imageList.add(FileUtils.saveBitmap(bm,i+fileName));
            }
            Log.d("LOG","---photo----"+imageList.size());
            mThread= new Thread(myThread);
            mThread.start();
        }
    }
    public String getString(String s) {
        String path = null;
        if (s == null)
            return "";
        for (int i = s.length() - 1; i > 0; i++) {
            s.charAt(i);
        }
        return path;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the whole album each time the activity comes back into view.
        initData();
    }

    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // Only runs while fewer than 9 images are selected and the camera returned
                // RESULT_OK. Adding the image to Bimp.tempSelectBitmap counts it toward that
                // limit.
                if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                    String fileName=String.valueOf(System.currentTimeMillis());
                    // Without an output location, the camera intent returns a small thumbnail
                    // bitmap under the "data" extra.
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    com.zenrira.dddh.photo.util.FileUtils.saveBitmap(bm, fileName);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setBitmap(bm);
                    Bimp.tempSelectBitmap.add(takePhoto);
                    //上传
                    imageList=new ArrayList<String>();
                    // This path, from the mine.view FileUtils, is the one uploaded; the photo.util
                    // save above writes a separate copy under the same name.
                    imageList.add(FileUtils.saveBitmap(bm,fileName));
                    mThread =new Thread(myThread);
                    mThread.start();
                }
                break;
            //选择图片第二种在它自己那个界面实现 这个是选择完毕返回的值
            case TAKE_PHOTO:
                // Runs whatever the result code is; loading() decides from the selection state
                // whether there is anything to upload.
                loading();
                break;
        }
    }
    /**
     * Runs off the UI thread. It resets jsonArray, then builds one params map shared by every
     * file: action 999, the login token, is_json_string "1" and data {"file_type":"img"}. For each
     * path it sends a fresh map holding the file under the key "file".
     */
    private Runnable myThread=new Runnable() {
        @Override
        public void run() {
            jsonArray=new JSONArray();
            params=new HashMap<String , String >();
            params.put("action", "999");
            params.put("token", LoginActivity.token);
            params.put("is_json_string","1");
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("file_type","img");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("data", jsonObject.toString());
            // The server takes one "file" per request, so each image goes up on its own.
            for (int i = 0; i < imageList.size(); i++) {
                File file = new File(imageList.get(i));
                files = new HashMap<String, File>();
                files.put("file", file);
                Log.d("LOG","图片文件---"+files.toString());
                // Network state is checked again for each file, so a connection lost mid-batch
                // skips the remaining files with a toast each.
                if (isNetworkConnected()) {
                    try {
                        UpLoadFile.post("https://www.app-server.example/api", params, files);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed upload is logged and reported, and the loop goes on with the
                        // next file, so one failure does not stop the batch.
                        toast("上传失败");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("上传失败");
                    }
                } else {
                    toast(getString(R.string.network_unavailable));
                }
            }
            // One album update for the whole batch, queued behind the uploads' replies, so that
            // their paths are all in jsonArray when it is sent.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When no upload produced a string, the album update is skipped entirely.
                    if (jsonArray.length() > 0) {
                        addThread=new Thread(addPhotoThread);
                        addThread.start();
                    }
                }
            });
        }
    };
}
