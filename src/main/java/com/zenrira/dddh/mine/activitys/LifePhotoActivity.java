/*
 * Lets the user build a grid of uploaded life photos. Tapping the grid's last cell opens a
 * camera-or-album dialog. onActivityResult collects the returned pictures as ImageItems and hands
 * them to upload, which saves and posts each one on a background thread. When a FILE message
 * arrives with a non-empty path, handleMessage appends it to the application-wide JSON array and
 * refreshes the grid and the count tip. That array is the adapter's only data source, so photos
 * from an earlier visit reappear, and each photo cell's position is its index in the array.
 */
package com.zenrira.dddh.mine.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenrira.dddh.R;
import com.zenrira.dddh.activitys.LoginActivity;
import com.zenrira.dddh.app.DrinkApplication;
import com.zenrira.dddh.app.MsgConstant;
import com.zenrira.dddh.app.SwipBackActivity;
import com.zenrira.dddh.mine.view.FileUtils;
import com.zenrira.dddh.photo.AlbumActivity;
import com.zenrira.dddh.photo.util.Bimp;
import com.zenrira.dddh.photo.util.ImageItem;
import com.zenrira.dddh.photo.util.Res;
import com.zenrira.dddh.request.UpLoadFile;
import com.zenrira.dddh.request.UrlManage;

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

/**
 * 生活照 (opened by CertificationActivity): photos taken with the camera or chosen in AlbumActivity
 * are uploaded one by one (action 999); each returned path is added to
 * DrinkApplication.getJsonArray(), which CertificationActivity sends with its request.
 */
public class LifePhotoActivity extends SwipBackActivity implements AdapterView.OnItemClickListener {
    /**
     * Message ids passed to registerMessages in onCreate; handleMessage acts only on FILE.
     */
    private static final int[] MSG = {MsgConstant.FILE};
    /**
     * Request codes given to startActivityForResult and told apart again in onActivityResult: 1
     * for the camera, 2 for AlbumActivity.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int TAKE_PHOTO = 2;
    /**
     * Number of grid columns; it also divides the screen width to give itemSize.
     */
    private static final int COLUMNS = 3;
    // CertificationActivity asks for at least this many
    private static final int MIN_COUNT = 6;

    @ViewInject(R.id.header_title)
    private TextView header_title;
    @ViewInject(R.id.life_tip)
    private TextView life_tip;
    @ViewInject(R.id.life_grid)
    private GridView life_grid;

    private LifeAdapter adapter;
    /**
     * Side length in pixels of each square cell, set once in onCreate.
     */
    private int itemSize;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MsgConstant.FILE:
                String path = (String) msg.obj;
                Log.d("LOG", "---生活照---" + path);
                // A missing or empty path is ignored, so nothing is appended and the tip keeps its
                // count.
                if (path != null && path.length() > 0) {
                    // The adapter reads this array directly, so the new path only shows after
                    // notifyDataSetChanged, in the cell just before the add cell; showTip then
                    // recounts.
                    DrinkApplication.getInstance().getJsonArray().put(path);
                    adapter.notifyDataSetChanged();
                    showTip();
                    ShowToast("上传成功");
                }
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_photo);
        DrinkApplication.getInstance().addActivity(this);
        Res.init(this);
        registerMessages(MSG);
        header_title.setText("生活照");
        // Example: a 1080-pixel-wide screen gives 1080 / 3 = 360-pixel cells; Math.max keeps the
        // size at least 1 on a width under 3.
        itemSize = Math.max(1, getResources().getDisplayMetrics().widthPixels / COLUMNS);
        adapter = new LifeAdapter();
        life_grid.setNumColumns(COLUMNS);
        life_grid.setAdapter(adapter);
        life_grid.setOnItemClickListener(this);
        // The shared array may already hold paths from earlier uploads, so the first tip can show
        // a non-zero count.
        showTip();
    }

    private void showTip() {
        // For example, 4 stored paths give "已上传4张"; MIN_COUNT is only shown here, and nothing on
        // this screen stops it from closing below that count.
        int count = DrinkApplication.getInstance().getJsonArray().length();
        life_tip.setText("已上传" + count + "张, 请上传不少于" + MIN_COUNT + "张个人生活照");
    }

    @Event({R.id.back, R.id.life_done})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
            // Done only closes the screen, because each successful upload was already appended to
            // the shared array when its FILE message arrived.
            case R.id.life_done:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the last cell adds photos
        if (position == adapter.getCount() - 1) {
            // With 4 stored paths getCount is 5, so only position 4 gets here; taps on photo cells
            // do nothing.
            choose();
        }
    }

    private void choose() {
        new AlertDialog.Builder(this)
                .setTitle("上传生活照")
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into the items array: 0 is the camera, 1 the album.
                        if (which == 0) {
                            // The intent sets no output file, so the camera app returns only a
                            // small thumbnail Bitmap in the "data" extra, which onActivityResult
                            // reads.
                            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
                        } else {
                            startActivityForResult(new Intent(LifePhotoActivity.this, AlbumActivity.class), TAKE_PHOTO);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker returns here, so nothing is uploaded.
        if (resultCode != RESULT_OK) return;
        // Both request codes fill this one list, so a single upload path serves both sources, and
        // the worker thread gets a list of its own.
        List<ImageItem> items = new ArrayList<ImageItem>();
        switch (requestCode) {
            case TAKE_PICTURE:
                // The type is checked before the cast because the result may have no extras or a
                // different "data" value; in that case items stays empty and no upload starts.
                if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    ImageItem item = new ImageItem();
                    item.setBitmap((Bitmap) data.getExtras().get("data"));
                    items.add(item);
                }
                break;
            case TAKE_PHOTO:
                // Copies the album's current selection into the local list, so the worker iterates
                // its own list rather than Bimp.tempSelectBitmap.
                items.addAll(Bimp.tempSelectBitmap);
                // all of the choice is handled here
                Bimp.max = Bimp.tempSelectBitmap.size();
                break;
        }
        if (!items.isEmpty()) {
            upload(items);
        }
    }

    /** Saves each picture to a file and posts it on a worker thread, one request per photo. */
    private void upload(final List<ImageItem> items) {
        ShowToast("正在上传");
        // Saving bitmaps and posting files both block, so the loop runs off the main thread; it
        // reports only through toasts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    // Checked before every photo: once the network is gone, the rest of the batch
                    // is dropped, and photos already posted stay posted.
                    if (!isNetworkConnected()) {
                        toast(getString(R.string.network_unavailable));
                        return;
                    }
                    Bitmap bm = items.get(i).getBitmap();
                    // A null bitmap or a failed save skips only that photo, and the loop goes on.
                    if (bm == null) continue;
                    // The index prefix keeps names within one batch distinct even when two photos
                    // are saved in the same millisecond; index 2 gives "2" followed by the current
                    // millisecond count.
                    String path = FileUtils.saveBitmap(bm, i + String.valueOf(System.currentTimeMillis()));
                    if (path == null) continue;
                    Map<String, String> params = new HashMap<String, String>();
                    // Each photo is a separate multipart request: these form fields plus the saved
                    // file under the key "file", with "data" carrying a JSON object whose
                    // file_type is "img".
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
                    Map<String, File> files = new HashMap<String, File>();
                    files.put("file", new File(path));
                    try {
                        // A failure is reported for this photo only, and the loop continues with
                        // the next one.
                        UpLoadFile.post(UrlManage.HttpUrl, params, files);
                    } catch (IOException e) {
                        e.printStackTrace();
                        toast("上传失败");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("上传失败");
                    }
                }
            }
        }).start();
    }

    /** The uploaded photos, then one cell to add more. */
    private class LifeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The extra cell is the add cell, so an empty array still shows one cell.
            return DrinkApplication.getInstance().getJsonArray().length() + 1;
        }

        @Override
        public Object getItem(int position) {
            JSONArray array = DrinkApplication.getInstance().getJsonArray();
            // Returns null for the last position, and getView uses that null to draw the add cell.
            return position < array.length() ? array.optString(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_life_photo, parent, false);
                // Set only when a cell is first inflated; recycled cells keep their itemSize
                // square.
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.life_image);
            TextView add = (TextView) convertView.findViewById(R.id.life_add);
            String path = (String) getItem(position);
            // A recycled cell may still hold a photo or a pending load, so the load is cancelled
            // and the image cleared before the add label shows.
            if (path == null) {
                Picasso.with(LifePhotoActivity.this).cancelRequest(image);
                image.setImageDrawable(null);
                add.setVisibility(View.VISIBLE);
            } else {
                add.setVisibility(View.GONE);
                // Stored paths are relative, so ImageUrl is prepended; the image is resized and
                // cropped to fill the square cell.
                Picasso.with(LifePhotoActivity.this).load(UrlManage.ImageUrl + path)
                        .resize(itemSize, itemSize).centerCrop().into(image);
            }
            return convertView;
        }
    }
}
