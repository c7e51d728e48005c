/*
 * Checks for a newer app build and downloads it. run() fetches a JSON description over OkHttp,
 * stores its fields in this object, compares its version code and name with the installed package,
 * and posts NEED_UPDATE or NO_UPDATE to the caller's Handler. showUpdataDialog then passes those
 * stored fields to UpdateDialog, which does its own download. downLoadApk is a second path using a
 * ProgressDialog, which verifies the MD5 against sign before installing, while checkVersionByXml
 * compares against a version read from XML instead. Because the fields are shared across these
 * steps, a check must finish before the dialog or download reads them.
 */
package com.dorrotec.qiming.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.Xml;

import com.dorrotec.qiming.util.MD5Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class UpdateUtil implements Runnable {
	
	/**
	 * What-codes posted to the supplied Handler; callers switch on these values.
	 */
	public static final int NEED_UPDATE =55;
	public static final int NO_UPDATE =56;
	public static final int UPDATE_SUCCESS = 57;
	public static final int UPDATE_FAIL = 58;
	public static final String baseUrl ="";
	public static final String URL_UPDATE_APP = baseUrl+"";
	private Activity context;
	private Handler handler;
	private String downUrl;
	private String updateLog;
	/**
	 * The expected MD5 of the package. While it is null, downLoadApk always reports UPDATE_FAIL.
	 */
	private String sign = null;
	private String title="";
	private String autoup = "1"; //1强制升级
	public UpdateUtil(Activity context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	
	@SuppressLint("NewApi")
	protected void downLoadApk(final String downUrl) {
		final ProgressDialog pd = new ProgressDialog(context);      //进度条对话框
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
		pd.setMessage("正在下载更新");
		pd.setCanceledOnTouchOutside(false);
		pd.setProgressNumberFormat("%1d kb/%2d kb");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(downUrl, pd);
					sleep(1500);
					String fileMd5 = file == null ? null : MD5Utils.getFileMD5(file);
					// A null file (storage not mounted) or a null sign counts as failure. Case is
					// ignored, so "AB12" matches "ab12".
					if (fileMd5 == null || sign == null || !fileMd5.equalsIgnoreCase(sign.trim())) {
						pd.dismiss();
						handler.sendEmptyMessage(UPDATE_FAIL);
						return;
					}
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					 handler.sendEmptyMessage(UPDATE_FAIL);
					e.printStackTrace();
				}
			}
		}.start();
	}


	/**
	 * Returns null without connecting when external storage is not mounted, even on N and later,
	 * where the target is the private files directory. Progress is counted in bytes against the
	 * content length, which is -1 if the server omits it.
	 */
	public File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		//如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			//获取到文件的大小 
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			//7.0起安装包存放在应用私有目录，其他应用无法在校验后替换
			File file = new File(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getFilesDir() : Environment.getExternalStorageDirectory(),
					"updata.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// finally closes all streams even when a read or write fails, and the exception still
			// propagates to downLoadApk.
			try {
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					//获取当前下载量
					pd.setProgress(total);
				}
			} finally {
				fos.close();
				bis.close();
				is.close();
			}
			return file;
		} else {
			return null;
		}

	}

	/**
	 * 显示更新对话框
	 */
	public void showUpdataDialog(){

		// Copies the fields filled in by the last check. versionname and versioncode are left
		// unset, so getVersioncode on this object returns -1.
		Update update = new Update();
		update.title = title;
		update.text = updateLog;
		update.autoup = autoup;
		update.downurl = downUrl;
		update.sign = sign;
		UpdateDialog dialog = new UpdateDialog(context, update);
		dialog.show();
	}

	/**
	 * Unlike UpdateDialog.installApk, this neither rechecks the MD5 nor ends the process;
	 * downLoadApk verifies the file before calling it.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		//执行动作
		intent.setAction(Intent.ACTION_VIEW);  
		//执行的数据类型
		Uri apkUri = Uri.fromFile(file);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".update", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(apkUri,  
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	@Override
	public void run() {
		getUpdateData();
	}
	
	/**
	 * Returns the installed package's versionCode, and throws if the package name cannot be found.
	 */
	private int getVersionCode() throws Exception{
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		return packInfo.versionCode;
	}
	
	/**
	 * Reads the text of <version>, <url> and <doc1>. url and doc1 go into fields, and the version
	 * text is returned, or null if absent. A repeated tag keeps its last value.
	 */
	public String getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");// 设置解析的数据源
		int type = parser.getEventType();
		String version = null;
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if ("version".equals(parser.getName())) {
					version = parser.nextText();
				} else if ("url".equals(parser.getName())) {
					downUrl = parser.nextText();
				} else if ("doc1".equals(parser.getName())) {
					updateLog = parser.nextText();
				}
				break;
			}
			type = parser.next();
		}
		return version;
	}
	/**
	 * 使用xml检查版
	 */
	public void checkVersionByXml(String xmlUrl) {
		try {
			URL url = new URL(xmlUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			String newVersion;
			try {
				newVersion = getUpdataInfo(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
			// A missing version leaves 0, so any installed build counts as current. Non-numeric
			// text throws and is reported as UPDATE_FAIL.
			int newVerCode = 0;
			if(newVersion != null)
			{
				newVerCode = Integer.parseInt(newVersion);
			}
			// Example: installed 12 with remote 13 posts NEED_UPDATE, while remote 12 posts
			// NO_UPDATE.
			if (getVersionCode() >= newVerCode) {
				handler.sendEmptyMessage(NO_UPDATE);
			} else {
				Message message = new Message();
				message.what = NEED_UPDATE;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(UPDATE_FAIL);
			e.printStackTrace();
		}
	}

	private void getUpdateData(){
		OkHttpUtils.get().url("https://app.example/update/android.json").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {

			}
			@Override
			public void onResponse(String response, int id) {
				Log.d("getUpdateData","http---"+response);
				try {
					JSONObject root = new JSONObject(response);
					// versionCode must be numeric text. optString gives "" when the key is absent,
					// and parseInt rejects that.
					int newVerCode = Integer.parseInt(root.optString("versionCode"));
					String newVerName = root.optString("versionName");
					// These values stay on this object for showUpdataDialog and downLoadApk.
					// optString turns missing keys into empty strings, so sign becomes "" rather
					// than null.
					downUrl = root.optString("downurl");
					autoup = root.optString("autoup");
					updateLog = root.optString("text");
					title = root.optString("title");
					sign = root.optString("sign");

					PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES); 
					if(packInfo != null){
						int currVerCode = packInfo.versionCode;
						String currVerName = packInfo.versionName;
						// Example: installed 12/"1.2" with remote 12/"1.2.1" still posts
						// NEED_UPDATE, because the names differ, while remote 11 posts NO_UPDATE
						// whatever its name. message.obj carries downUrl.
						if(newVerCode > currVerCode) { //versionCode不同
							Message message = Message.obtain();
							message.what = NEED_UPDATE;
							message.obj = downUrl;
							handler.sendMessage(message);
						} else if(newVerCode == currVerCode) { //versionCode相同,versionName不同
							if(currVerName.equals(newVerName)) { //已经是最新版本不用更新
								handler.sendEmptyMessage(NO_UPDATE);
							} else {
								Message message = Message.obtain();
								message.what = NEED_UPDATE;
								message.obj = downUrl;
								handler.sendMessage(message);
							}

						} else {
							handler.sendEmptyMessage(NO_UPDATE);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
