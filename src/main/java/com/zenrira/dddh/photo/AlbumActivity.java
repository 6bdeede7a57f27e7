/*
 * Lets the user tick pictures from the device's MediaStore in a grid and hands the ticked ones
 * back through the shared Bimp fields. onCreate builds the grid, loads images at once and then
 * asks for read permission if needed; loadImages runs again once permission is granted, so the
 * grid fills without reopening the screen. Ticks live on the ImageItem objects in list, so
 * selectedCount, the 完成 counter and the adapter all read the same state. done replaces
 * Bimp.tempSelectBitmap and zeroes Bimp.max; cancel, also reached from the back key, only sets
 * Bimp.max to the list's current size.
 */
package com.zenrira.dddh.photo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenrira.dddh.R;
import com.zenrira.dddh.app.BaseActivity;
import com.zenrira.dddh.photo.util.Bimp;
import com.zenrira.dddh.photo.util.ImageItem;
import com.zenrira.dddh.photo.util.PublicWay;
import com.zenrira.dddh.photo.util.Res;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 相册: a grid of the device's pictures. Up to PublicWay.num can be ticked; 完成 puts them in
 * Bimp.tempSelectBitmap and returns RESULT_OK, back returns RESULT_CANCELED and leaves it as it was.
 */
public class AlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final int COLUMNS = 4;
    private static final int REQUEST_READ = 1;

    @ViewInject(R.id.header_title)
    private TextView header_title;
    @ViewInject(R.id.album_done)
    private TextView album_done;
    @ViewInject(R.id.album_grid)
    private GridView album_grid;
    @ViewInject(R.id.album_empty)
    private TextView album_empty;

    private final List<ImageItem> list = new ArrayList<ImageItem>();
    private AlbumAdapter adapter;
    /**
     * Side of one square cell in pixels: a quarter of the screen width, e.g. 270 on a 1080 px
     * screen, and never below 1.
     */
    private int itemSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        Res.init(this);
        // The activity stays in PublicWay.activityList until onDestroy removes it.
        PublicWay.activityList.add(this);
        itemSize = Math.max(1, getResources().getDisplayMetrics().widthPixels / COLUMNS);
        header_title.setText("相册");
        adapter = new AlbumAdapter();
        album_grid.setNumColumns(COLUMNS);
        album_grid.setAdapter(adapter);
        album_grid.setOnItemClickListener(this);
        // Runs before the permission check, so with permission already granted the grid fills at
        // once; otherwise the empty label shows until the grant triggers a reload.
        loadImages();
        String permission = readPermission();
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_READ);
        }
    }

    // Android 13+ asks apps that target it for READ_MEDIA_IMAGES; older targets keep READ_EXTERNAL_STORAGE
    private String readPermission() {
        // Both the running system and the app's target must be API 33 or higher; a 33 device
        // running an app with a lower target still gets the older permission asked for.
        if (Build.VERSION.SDK_INT >= 33 && getApplicationInfo().targetSdkVersion >= 33) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial leaves the empty grid and label in place, and nothing here asks again.
        if (requestCode == REQUEST_READ && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    /** Reads every picture of MediaStore, newest first. */
    private void loadImages() {
        // Clearing first also drops every tick on a reload, since selection state lives on the
        // items.
        list.clear();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    ImageItem item = new ImageItem();
                    // A missing column leaves the item with id -1 or a null path; the adapter then
                    // loads from the path instead of the content URI.
                    if (idIndex >= 0) item.setImageId(cursor.getLong(idIndex));
                    if (dataIndex >= 0) item.setImagePath(cursor.getString(dataIndex));
                    list.add(item);
                }
            }
        } catch (SecurityException e) {
            // 没有读取权限时相册为空, 授权后再读
        } finally {
            if (cursor != null) cursor.close();
        }
        album_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        showCount();
    }

    private int selectedCount() {
        int n = 0;
        for (ImageItem item : list) {
            if (item.isSelected()) n++;
        }
        return n;
    }

    private void showCount() {
        album_done.setText("完成(" + selectedCount() + "/" + PublicWay.num + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageItem item = list.get(position);
        // Unticking is always allowed, but a new tick is refused at the limit, e.g. with num 9 the
        // tenth tap shows the toast and changes nothing.
        if (!item.isSelected() && selectedCount() >= PublicWay.num) {
            ShowToast("最多只能选择" + PublicWay.num + "张图片");
            return;
        }
        item.setSelected(!item.isSelected());
        adapter.notifyDataSetChanged();
        showCount();
    }

    @Event({R.id.back, R.id.album_done})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                cancel();
                break;
            case R.id.album_done:
                done();
                break;
        }
    }

    private void done() {
        List<ImageItem> chosen = new ArrayList<ImageItem>();
        for (ImageItem item : list) {
            if (item.isSelected()) chosen.add(item);
        }
        if (chosen.isEmpty()) {
            ShowToast("请选择图片");
            return;
        }
        // The earlier choice is replaced, not merged, so pictures picked in a previous visit are
        // dropped.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(chosen);
        // none of the new choice is handled yet
        Bimp.max = 0;
        setResult(RESULT_OK);
        finish();
    }

    private void cancel() {
        // nothing new to handle
        Bimp.max = Bimp.tempSelectBitmap.size();
        // RESULT_CANCELED leaves tempSelectBitmap untouched, whatever was ticked on this screen.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the header back view instead of the default finish,
        // so Bimp.max is set and RESULT_CANCELED returned.
        cancel();
    }

    @Override
    protected void onDestroy() {
        PublicWay.activityList.remove(this);
        super.onDestroy();
    }

    private class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_album, parent, false);
                // The square size is set only on inflation, since recycled views keep their layout
                // params.
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.album_image);
                holder.check = (CheckBox) convertView.findViewById(R.id.album_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageItem item = list.get(position);
            // Set on every bind because a recycled cell would otherwise still show the previous
            // item's tick.
            holder.check.setChecked(item.isSelected());
            Uri uri = item.getUri();
            // The content URI is preferred over the file path; Picasso resizes to the cell and
            // center-crops to fill it.
            if (uri != null) {
                Picasso.with(AlbumActivity.this).load(uri).resize(itemSize, itemSize).centerCrop()
                        .into(holder.image);
            } else if (item.getImagePath() != null) {
                Picasso.with(AlbumActivity.this).load(new File(item.getImagePath()))
                        .resize(itemSize, itemSize).centerCrop().into(holder.image);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView image;
        CheckBox check;
    }
}
