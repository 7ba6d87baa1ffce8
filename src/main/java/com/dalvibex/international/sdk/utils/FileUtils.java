/*
 * Writes files to shared external storage: saveImage stores a screenshot and announces it to the
 * media store, download queues a file with the system DownloadManager, and writeStringToFile
 * appends timestamped records to a per-user file. Both path fields are computed once, when the
 * class loads, so AppUtils must already hold a context before any method here is first used.
 * Failures are caught and printed, logged or shown through ToastUtil rather than thrown.
 */
package com.dalvibex.international.sdk.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FileUtils {

    private static String imgPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    /**
     * Folder named after the app package at the external storage root; writeStringToFile keeps one
     * file per user id in it.
     */
    private static String contentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppUtils.getContext().getPackageName() ;

    /**
     * 保存截图
     */
    public static void saveImage(Bitmap bitmap) {
        File fileFolder = new File(imgPath);
        Context context = AppUtils.getContext();

        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        String imgName = String.valueOf(System.currentTimeMillis()) + ".png";
        try {
            File iFile = new File(fileFolder, imgName);
            if (!iFile.exists()) {
                iFile.createNewFile();
            }
            FileOutputStream fout = new FileOutputStream(iFile);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
            fout.flush();
            fout.close();
            //保存图片后发送广播，相册就会显示该图片
            MediaStore.Images.Media.insertImage(context.getContentResolver(), iFile.getAbsolutePath(), imgName, null);
            Uri uri = Uri.fromFile(iFile);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(mediaScanIntent);
            // On success the file is removed after the media store insert and scan broadcast, and
            // the bitmap is recycled, so the caller must not draw it afterwards.
            iFile.delete();
            ToastUtil.showLong(AppUtils.getContext().getString(ResourceUtil.getResStr("wan_toast_screen_shot_ok")));
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载
     */
    public static void download(String path) {
        try {
            // When no DownloadManager service is returned, nothing is queued and the id recorded
            // in SpUtil is 0.
            DownloadManager downloadManager = (DownloadManager) AppUtils.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(path);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    System.currentTimeMillis() / 1000 + "_" + path.substring(path.lastIndexOf("/") + 1));

            request.setDescription(AppUtils.getContext().getString(ResourceUtil.getResStr("wan_tips_download")));
            // Every request is typed as an Android package archive, whatever the URL points to.
            request.setMimeType("application/vnd.android.package-archive");
            //在下载管理界面中显示
            request.setVisibleInDownloadsUi(true);
            //将下载请求放入队列
            long downloadId = downloadManager != null ? downloadManager.enqueue(request) : 0;
            //记录下载ID
            SpUtil.put(String.valueOf(downloadId), true);
        } catch (Exception e) {
            LogUtil.i("download error: " + e.getMessage());
            ToastUtil.showShort(AppUtils.getContext().getString(ResourceUtil.getResStr("wan_tips_download_error")));
        }


    }

    /**
     * 写数据到本地文件
     */
    public static synchronized void writeStringToFile(String str) {
        // A new formatter per call, fixed to GMT+08, stamps each record regardless of the device
        // time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = df.format(date);
        LogUtil.i("record:" + time);
        FileWriter writer = null;
        try {
            // mkdir creates only the last folder, which is enough because its parent is the
            // storage root.
            File dir = new File(contentPath);
            if (!dir.exists())
                dir.mkdir();
            File file = new File(contentPath + "/" + SpUtil.getUserId() + ".md");
            // Append mode keeps earlier records, and the method being synchronized on the class
            // keeps two threads in this process from interleaving one record.
            writer = new FileWriter(file, true);
            writer.write("\r\n");
            writer.write("************** " + time + " ******************");
            writer.write("\r\n");
            writer.write(str);
            writer.write("\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle even when a write fails.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
