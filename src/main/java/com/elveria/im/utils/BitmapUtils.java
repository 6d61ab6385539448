/*
 * Writes a Bitmap to a JPEG file in the given folder, then asks the media scanner to index that
 * file. The caller gets a single true or false for the whole save.
 */
package com.elveria.im.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    /**
     * 保存为 jpg 并通知图库，成功返回 true
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String dirPath, String fileName) {
        File dir = new File(dirPath);
        // A missing folder is created along with its parents. If the folder is absent and cannot
        // be made, nothing is written and false is returned.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. compress returns false when encoding fails,
            // and the stream is closed in either case.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            if (!ok) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Reached only after a successful write, so the scanner is never pointed at a partial or
        // failed file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }
}
