/*
 * Delegates saveBitmap unchanged to mine.view.FileUtils and returns its result.
 */
package com.zenrira.dddh.photo.util;

import android.graphics.Bitmap;

/**
 * 相册里用的保存图片, 与 mine.view.FileUtils 写在同一个目录
 */
public class FileUtils {

    public static String saveBitmap(Bitmap bm, String name) {
        return com.zenrira.dddh.mine.view.FileUtils.saveBitmap(bm, name);
    }
}
