/*
 * Opens the system package installer for a finished download, but only for download ids flagged
 * earlier in SpUtil under the id's string form; the flag is removed once the installer has been
 * launched.
 */
package com.dalvibex.international.sdk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

/**
 * 安裝版本更新
 */
public class DownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i("DownloadReceiver onReceive>>>>>>>>>> ");
		try {
			long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// A missing extra gives -1 and an unflagged id reads false, so downloads this SDK did
			// not flag pass through untouched.
			boolean isSdkDownload = (boolean) SpUtil.get(String.valueOf(downloadApkId), false);
			if(isSdkDownload){
				DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				Intent install = new Intent(Intent.ACTION_VIEW);
				DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadApkId);
				Cursor c = downloadManager.query(query);
				// An empty cursor makes the following getString throw, which ends in the catch
				// below.
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
				String downloadFileLocalUri = c.getString(columnIndex);
				c.close();
				install.setDataAndType(Uri.parse(downloadFileLocalUri), "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(install);
				// Removal follows startActivity, so if the launch throws, the catch logs it and
				// the flag stays stored.
				SpUtil.remove(String.valueOf(downloadApkId));
				LogUtil.i("DownloadReceiver find the update apk>>>>>>>>>> ");
			}
		} catch (Exception e) {
			LogUtil.i("DownloadReceiver: apk error>>>>>>>>>");
		}
	}
}
