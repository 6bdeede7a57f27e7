/*
 * Writes a Bitmap as a JPEG file under the app's private files directory and returns that file's
 * absolute path.
 */
package com.zenrira.dddh.mine.view;

import android.graphics.Bitmap;
import android.util.Log;

import com.zenrira.dddh.app.DrinkApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把图片存成 JPEG, 放在应用自己的 files/photo 目录下, 返回文件的绝对路径(供上传)
 */
public class FileUtils {
    private static final String DIR_NAME = "photo";

    public static String saveBitmap(Bitmap bm, String name) {
        File dir = new File(DrinkApplication.getContext().getFilesDir(), DIR_NAME);
        if (!dir.exists()) {
            // Creates the photo directory on first use; the result of mkdirs is not checked.
            dir.mkdirs();
        }
        // A name that is already in use overwrites the earlier file.
        File file = new File(dir, name + ".jpg");
        if (bm == null) {
            // 没有图片可写: 仍返回路径, 上传时会因文件不存在而报 IOException
            Log.d("LOG", "saveBitmap: bitmap is null, " + file.getAbsolutePath());
            return file.getAbsolutePath();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality is 90 on JPEG's 0–100 scale.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }
}
