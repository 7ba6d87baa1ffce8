/*
 * Downloads the file at the URL passed as the first execute argument into the app's private files
 * directory as update.apk, showing a modal progress bar meanwhile. onPreExecute builds and shows
 * the dialog, doInBackground streams the body and publishes percentages, onProgressUpdate moves
 * the bar, and onPostExecute closes the dialog and toasts the outcome. The dialog field is created
 * only in onPreExecute, so the task must be started with execute. getInstance returns a new task
 * each call, and one AsyncTask can run only once.
 */
package com.dalvibex.international.sdk.thread;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 异步下载包
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, String> {

    /**
     * Null until onPreExecute runs; the later callbacks all use it.
     */
    private ProgressDialog progressDialog;
    /**
     * Used for the files directory and for the dialog and toast, so it has to be a context that
     * can show a dialog.
     */
    private Context context;
    /**
     * A fixed name, so each download replaces the previous one.
     */
    String fileName = "update.apk";

    private DownloadAsyncTask(Context context){
        this.context  = context;
    }

    public static DownloadAsyncTask getInstance(Context context){
        return new DownloadAsyncTask(context);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Only params[0] is read; executing with no argument throws, and the catch turns that
            // into a null result.
            URL url = new URL(params[0]);
            //下载函数
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Held as long so total * 100 below is computed in 64 bits.
            long fileLength = connection.getContentLength();//获取数据长度
            InputStream input = connection.getInputStream();

            String absolutePath = context.getFilesDir().getAbsolutePath();
            File file = new File(absolutePath);
            if(!file.exists()){
                file.mkdir();
            }

            // getFilesDir().getAbsolutePath() has no trailing separator, so one is put between the
            // directory and the name.
            String filePath = absolutePath + File.separator + fileName;
            file = new File(filePath);

            if (file.exists()) {
                file.delete();
            }

            // read may fill less than the 2048-byte buffer, so only count bytes are written each
            // time.
            byte[] data = new byte[2048];
            long total = 0;
            int count;
            OutputStream output = new FileOutputStream(filePath);
            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
                // getContentLength() returns -1 when the server sends no length, and then no
                // percentage is shown; with a length of 10240 and 2048 bytes read so far it gives 20.
                if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));
            }
            output.close();
            input.close();
            return filePath;
        } catch (Exception e) {
            // Any failure (bad URL, network, disk) ends here and returns null, which onPostExecute
            // reports as a failed download.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 下载完成
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the UI thread, and the dialog is closed on success and failure alike.
        progressDialog.dismiss();//弹窗消失了哦
        // doInBackground gives the file's path only when the whole download was written.
        Toast.makeText(context, s != null ? "下载完成" : "下载失败", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("游戏下载");
        progressDialog.setMessage("正在下载，请稍等...");
        // With both flags off, the user cannot dismiss the dialog, and it stays until
        // onPostExecute.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // Matches the 0 to 100 percentages published by doInBackground.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // One percentage is published per chunk, so only the first value is read.
        progressDialog.setProgress(values[0]);
    }
}
