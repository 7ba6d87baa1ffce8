package com.dalvibex.international.sdk.floatview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.dalvibex.international.sdk.image.ImageLoader;
import com.dalvibex.international.sdk.thread.ThreadPoolProxyFactory;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * @function 下载菜单图片
 */

public class FloatImageDownload {


    private List<String> imageDownloadList;
    private OnDownLoadFinishBack downLoadFinishBack;

    public FloatImageDownload(List<String> imageList, OnDownLoadFinishBack downLoadFinishBack) {
        this.downLoadFinishBack = downLoadFinishBack;
        // With nothing to fetch, the callback runs right away from the constructor, before the
        // caller holds the object.
        if (imageList == null || imageList.size() == 0) {
            downLoadFinishBack.onFinish();
            return;
        }
        imageDownloadList = new ArrayList<>();
        imageDownloadList.addAll(imageList);
        // Cached images count as finished at once; the callback fires when the last url is
        // removed, whether from this thread or a pool thread.
        for (String imageUrl : imageList) { //本地没有缓存的才请求网络
            if (ImageLoader.getInstance().getLocalCache().getBitmapFromLocal(imageUrl) != null) {
                finish(imageUrl);
            } else {
                ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(downloadTask(imageUrl));
            }
        }
    }

    private Runnable downloadTask(final String imageUrl) {
        return new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(imageUrl);
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("GET");
                    // Only a 200 image response is cached; a failed, non-image or throwing request
                    // still finishes its url, so onFinish is always raised.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 得到输入流
                        InputStream inputStream = connection.getInputStream();
                        // 解码成图片
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        // url 不一定是图片,所以需要验证
                        if (bitmap == null) {
                            LogUtil.e("this is not a bitmap: " + imageUrl);
                            return;
                        }

                        //按 46dp 的高度等比缩放
                        int h = (int) (46 * AppUtils.getContext().getResources().getDisplayMetrics().density + 0.5f);
                        // Width keeps the aspect ratio; e.g. a 200x100 image at density 2 gets h =
                        // 92 and w = 184.
                        int w = bitmap.getWidth() * h / bitmap.getHeight();
                        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);

                        //设置图片的bitmap到内存
                        ImageLoader.getInstance().getMemoryCache().setBitmapToMemory(imageUrl, bitmap);
                        //设置图片bitmap到本地
                        ImageLoader.getInstance().getLocalCache().setBitmapToLocal(imageUrl, bitmap);
                    } else {
                        LogUtil.e("can't load: " + imageUrl);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    finish(imageUrl);
                }
            }
        };
    }

    private void finish(String imageUrl) {
        // Locked because pool threads and the constructor both remove from the shared list.
        synchronized (this) {
            imageDownloadList.remove(imageUrl);
            // Duplicate urls are removed one copy per finish call, so each copy must finish.
            if (imageDownloadList.size() == 0) {
                LogUtil.i("download finish");
                downLoadFinishBack.onFinish();
            }
        }
    }

    public interface OnDownLoadFinishBack{
        void onFinish();
    }
}
