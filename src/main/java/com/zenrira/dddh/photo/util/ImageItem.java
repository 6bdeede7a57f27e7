/*
 * Holds one MediaStore picture's id, path, tick state and a lazily decoded bitmap. getBitmap
 * decodes on its first call and caches the result, trying the content URI first through the
 * context from Res and falling back to the file path. Both decode paths read the bounds first and
 * then decode with the power-of-two sample size from sampleSize.
 */
package com.zenrira.dddh.photo.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * One picture of the album: its MediaStore id, its file path and, once read, its bitmap.
 */
public class ImageItem {
    // 读出的图片最长边不超过这个值
    private static final int MAX_SIDE = 1280;

    /**
     * -1 means no id, which makes getUri return null.
     */
    private long imageId = -1;
    private String imagePath;
    private Bitmap bitmap;
    private boolean isSelected = false;

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /** The content:// address of the picture in MediaStore, or null when it has no id. */
    public Uri getUri() {
        if (imageId < 0) return null;
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The bitmap set with setBitmap, or else the picture read (scaled down) from MediaStore or
     * from its path; null when it cannot be read.
     */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            // A failed decode leaves bitmap null, so every later call tries to decode again.
            bitmap = decode();
        }
        return bitmap;
    }

    private Bitmap decode() {
        Context context = Res.getContext();
        Uri uri = getUri();
        // Without a context from Res, or when reading through the URI fails, the file path is
        // tried instead.
        if (context != null && uri != null) {
            Bitmap bm = decodeUri(context.getContentResolver(), uri);
            if (bm != null) return bm;
        }
        if (imagePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass only fills outWidth and outHeight; an unreadable file leaves them at -1,
            // sampleSize then returns 1 and the second decode returns null.
            BitmapFactory.decodeFile(imagePath, options);
            options.inSampleSize = sampleSize(options);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(imagePath, options);
        }
        return null;
    }

    private static Bitmap decodeUri(ContentResolver resolver, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) return null;
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            // The stream cannot be rewound after the bounds pass, so the URI is opened a second
            // time for the real decode.
            options.inSampleSize = sampleSize(options);
            options.inJustDecodeBounds = false;
            in = resolver.openInputStream(uri);
            if (in == null) return null;
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            // A missing picture or a lost permission gives null here, and decode then falls back
            // to the path.
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options options) {
        int size = 1;
        int w = options.outWidth;
        int h = options.outHeight;
        // Doubles until both sides fit within MAX_SIDE, e.g. 4000×3000 is still 2000×1500 at 2 but
        // 1000×750 at 4, so 4 is returned.
        while (w / size > MAX_SIDE || h / size > MAX_SIDE) {
            size *= 2;
        }
        return size;
    }
}
