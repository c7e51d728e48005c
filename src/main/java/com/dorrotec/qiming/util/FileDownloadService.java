/*
 * IntentService that takes one URL per intent on its single worker thread, so downloads run one
 * after another. Each file is saved in the public Downloads folder under the URL's last path
 * segment, then a notification shows the app name with a done or failed line.
 */
package com.dorrotec.qiming.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dorrotec.qiming.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** 下载网页中的文件到Download目录，完成后通知 */
public class FileDownloadService extends IntentService {
	public FileDownloadService() {
		super("FileDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String appName = intent.getStringExtra("Key_App_Name");
		String url = intent.getStringExtra("Key_Down_Url");
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Creates the folder if it is missing; a file with the same name is overwritten.
		dir.mkdirs();
		File file = new File(dir, Uri.parse(url).getLastPathSegment());
		String result;
		try {
			InputStream in = new URL(url).openStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			out.close();
			in.close();
			result = file.getName() + " 下载完成";
		} catch (Exception e) {
			TagUtil.TagError("download failed: " + e);
			result = file.getName() + " 下载失败";
		}
		// The notification id is the URL's hash, so each URL has its own notification and
		// downloading the same URL again replaces it.
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(appName).setContentText(result).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(url.hashCode(), notification);
	}
}
