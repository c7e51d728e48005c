/*
 * Shows an update prompt built from an Update. When the download button is pressed, a worker
 * thread streams the package to a file while a Handler on the creating thread updates the progress
 * bar and reports errors. When the download ends, the file's MD5 is compared with the expected
 * sign, and installApk then opens the system installer and ends the app's process. The progress
 * field is shared: the worker writes it and the Handler reads it. A force flag of "1" hides the
 * cancel button and blocks back-key dismissal.
 */
package com.dorrotec.qiming.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrotec.qiming.R;
import com.dorrotec.qiming.util.MD5Utils;
import com.dorrotec.qiming.util.TagUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateDialog extends Dialog  implements android.view.View.OnClickListener{

	Update update;
	UpdateProgressView progressView;
	/**
	 * Percentage written by the download thread and read by the Handler on DOWN_UPDATE. It starts
	 * at 0 for each dialog instance.
	 */
	int progress = 0;
	Context mContext;
	public UpdateDialog(Context context, Update update){
		super(context, R.style.ChatSeleterDialog);
		this.update = update;
		this.mContext = context;
		progress = 0;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_updata);
		setCanceledOnTouchOutside(false);
		//如果设置为强制更新，则对话框的背景和取消按钮均不能点击
		if("1".equals(update.getAutoup())){
			setCancelable(false);
			setCanceledOnTouchOutside(false);
			TextView cancelView = (TextView) findViewById(R.id.updata_cancel);
			cancelView.setVisibility(View.GONE);
		}else {
			setCancelable(true);
			TextView cancelView = (TextView) findViewById(R.id.updata_cancel);
			cancelView.setVisibility(View.VISIBLE);
			cancelView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		
		TextView titleView = (TextView) findViewById(R.id.updata_title);
		if(update!=null&&!TextUtils.isEmpty(update.getTitle())&&titleView!=null)
			titleView.setText(update.getTitle());
		
		if(update!=null&&update.getText()!=null)
			((TextView)findViewById(R.id.updata_content_text)).setText(update.getText());
		
		findViewById(R.id.updata_down).setOnClickListener(this);
		progressView = (UpdateProgressView) findViewById(R.id.updata_progress);
	}
	
	
	
	@Override
	public void onClick(View arg0) {
		// getDownurl() must be non-null here, because trim() is called on it. A blank URL makes
		// the click do nothing.
		if(update==null||TextUtils.isEmpty(update.getDownurl().trim()))
			return;
		progressView.setVisibility(View.VISIBLE);
		// The Handler is created on the thread running onClick, so worker messages are handled
		// there, where Toasts and view updates are allowed.
		final Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DOWN_NOSDCARD:
					Toast.makeText(mContext, "无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_LONG).show();
					break;
				case DOWN_OVER:
					// msg.obj holds the saved file path. If the file's MD5 differs from
					// update.sign, the dialog closes silently without installing.
					String fileName = (String)msg.obj;
					File installFile = new File(fileName);
					String signMD5 = MD5Utils.getFileMD5(installFile);
					if(!signMD5.equalsIgnoreCase(update.getSign())){
						dismiss();
						break;
					}
					installApk(fileName);
					break;
				case DOWN_UPDATE:
					// Reads the shared field when the message is handled, so several queued
					// DOWN_UPDATE messages may all show the latest value.
					progressView.setProgress(progress);
					break;
				case NO_SD_PERMISSION:
					Toast.makeText(mContext, "无法下载安装文件，请检查应用SD卡权限", Toast.LENGTH_LONG).show();
					break;
				case URL_NO:
					Toast.makeText(mContext, "下载地址错误", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				String fileName ="";
				InputStream is=null;
				FileOutputStream fos=null;
				HttpURLConnection conn=null;
				String mSavePath = "";
				// The file name is the package name plus ".apk", for example
				// com.dorrotec.qiming.apk.
				String apkName = mContext.getPackageName()+".apk";
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					//7.0起安装包存放在应用私有目录，其他应用无法在校验后替换
					File saveDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? mContext.getFilesDir() : Environment.getExternalStorageDirectory();
					// On N and later this gives <filesDir>/<package>/Update/; before N the same
					// subpath sits under external storage.
					mSavePath = saveDir.getAbsolutePath()+"/"+mContext.getPackageName()+"/Update/";
					File f = new File(mSavePath);

					if (!f.exists()) {
						f.mkdirs();
					}
					// The result of mkdirs is not checked; this second exists() call decides
					// whether the directory can be used.
					if(!f.exists()){
						boolean hasSdPermission = mContext.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", "com.qixiao.ppxiaohua") == PackageManager.PERMISSION_GRANTED;
						if(hasSdPermission){
							mHandler.sendEmptyMessage(NO_SD_PERMISSION);
						}
					}else {
						fileName = mSavePath+apkName;
					}
				}

				// fileName is still empty here if storage is unmounted or the directory is
				// missing, and both cases are reported as DOWN_NOSDCARD.
				if(TextUtils.isEmpty(fileName)){
					mHandler.sendEmptyMessage(DOWN_NOSDCARD);
					return;
				}
				
				File file = new File(fileName);
				// Removes any earlier download so the new file starts empty.
				if (file.exists()) {
					file.delete();
				}
				try {
					fos = new FileOutputStream(file);
					
				
					URL url = new URL(update.getDownurl());
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// The length is -1 when the server omits it. Progress then comes out negative,
					// and setProgress clamps it to 0.
					int length = conn.getContentLength();
					is = conn.getInputStream();					
					byte[] buffer = new byte[1024];
					int len = 0;
					int total = 0;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						total += len;
						// Example: 51200 of 204800 bytes gives 25. One DOWN_UPDATE is posted per
						// buffer read, up to 1 KB each.
						progress = (int) (((float) total / length) * 100);
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					}
					// The completion message is posted before the streams close; fos is closed
					// again in finally, and a second close has no effect.
					Message message = Message.obtain();
					message.obj = fileName;
					message.what = DOWN_OVER;
					mHandler.sendMessage(message);
					fos.close();
					is.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NO_SD_PERMISSION);
				} catch (MalformedURLException e) {
					mHandler.sendEmptyMessage(URL_NO);
					e.printStackTrace();
				} catch (IOException e) {
					mHandler.sendEmptyMessage(NO_SD_PERMISSION);
					e.printStackTrace();
				} finally {
					if (conn != null)
						conn.disconnect();
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		
		
	}

	/**
	 * What-codes posted from the worker thread to the Handler; they only need to be distinct
	 * within this dialog.
	 */
	private static final int DOWN_OVER = 3;
	private static final int DOWN_UPDATE = 2;
	private static final int DOWN_NOSDCARD = 1;
	private static final int NO_SD_PERMISSION = 4;
	private static final int URL_NO = 5;
	
	
	/**
	 * Rechecks the file's MD5, then launches the installer and ends this process. A missing file
	 * makes it return without doing anything.
	 */
	private void installApk(String fileName) {
		File apkFile = new File(fileName);
		if (!apkFile.exists()) {
			return;
		}
		String md5sign = MD5Utils.getFileMD5(apkFile).trim();
		// The check applies only when update.sign is non-null. A null sign lets the install go
		// ahead, and comparison ignores case.
		if(md5sign!=null&&update.sign!=null&&!md5sign.equalsIgnoreCase(update.sign.trim()))
		{
			TagUtil.TagDebug("file md5 = " +md5sign +",update sign = "+update.sign);
			TagUtil.showToast("安装包错误，请重新升级！");
			dismiss();
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Before N a file URI is used. From N on, a content URI from the FileProvider with
		// authority <package>.update replaces it, and read permission is granted to the installer.
		Uri apkUri = Uri.parse("file://" + fileName);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			apkUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".update", apkFile);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		i.setDataAndType(apkUri,
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
		// Kills the app's own process right after sending the install intent, so nothing in this
		// app runs afterwards.
		android.os.Process.killProcess(android.os.Process.myPid()); 
	}

}
