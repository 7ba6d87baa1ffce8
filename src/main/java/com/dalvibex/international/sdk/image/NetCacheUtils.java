/*
 * getBitmapFromNet downloads on the normal pool, stores the decoded bitmap in the memory and local
 * caches, then posts it to the ImageView through a main-looper Handler. Failures are only logged
 * and leave the view's current image in place: a non-200 status, an undecodable body or an
 * exception.
 */
package com.dalvibex.international.sdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dalvibex.international.sdk.thread.ThreadPoolProxyFactory;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image from the network on the pool, keeps it in both caches and shows it on the main
 * thread.
 */
public class NetCacheUtils {

    private LocalCacheUtils localCacheUtils;
    private MemoryCacheUtils memoryCacheUtils;
    /**
     * Bound to the main looper whatever thread constructs this object, so posted work always runs
     * where views may be changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public NetCacheUtils(LocalCacheUtils localCacheUtils, MemoryCacheUtils memoryCacheUtils) {
        this.localCacheUtils = localCacheUtils;
        this.memoryCacheUtils = memoryCacheUtils;
    }

    public void getBitmapFromNet(final ImageView imageView, final String url) {
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The connection is wrapped by Firebase Performance so the request is
                    // measured. A URL that does not give an HttpURLConnection fails the cast, and
                    // that failure is caught and logged below.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                    // Connect and read each time out after 5000 ms; a timeout is thrown as an
                    // exception and only logged.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // Only 200 counts as success; for example, a 204 or 304 response is logged and
                    // nothing is shown.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        LogUtil.e("can't load: " + url);
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap == null) {
                        LogUtil.e("this is not a bitmap: " + url);
                        return;
                    }
                    // Both caches are filled before the image is displayed, so a later lookup of
                    // the same URL can skip the network.
                    memoryCacheUtils.setBitmapToMemory(url, bitmap);
                    localCacheUtils.setBitmapToLocal(url, bitmap);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    LogUtil.e("load image error: " + e.getMessage());
                } finally {
                    if (connection != null) {
                        // Runs on every path, including the early returns, so no connection is
                        // left open.
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
