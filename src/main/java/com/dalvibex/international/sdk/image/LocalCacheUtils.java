/*
 * Stores and reads bitmaps as files in a wan_images folder under the cache dir, each named by
 * DesTool.Md5 of its URL, so one URL always maps to the same file.
 */
package com.dalvibex.international.sdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.DesTool;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Images kept as PNG files in the app's cache dir, named by the md5 of their url.
 */
public class LocalCacheUtils {

    private static final String CACHE_DIR = "wan_images";

    public Bitmap getBitmapFromLocal(String url) {
        File file = getFile(url);
        // Null when nothing is cached yet; decodeFile also returns null for a file it cannot
        // decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public void setBitmapToLocal(String url, Bitmap bitmap) {
        File file = getFile(url);
        // Creates the folder before writing; if that fails, opening the stream throws and the
        // error is logged below.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            LogUtil.e("save image error: " + e.getMessage());
        }
    }

    private File getFile(String url) {
        return new File(new File(AppUtils.getContext().getCacheDir(), CACHE_DIR), DesTool.Md5(url));
    }
}
