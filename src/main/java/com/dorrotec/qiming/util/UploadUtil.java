/*
 * Posts one file plus optional text fields as a multipart form on a new background thread and
 * reports to the single listener. The listener gets initUpload with the file length before the
 * call, then onUploadProcess with the full length and onUploadDone with the HTTP code and body
 * once the call returns. One instance and one OkHttp client are shared, and the listener is
 * whatever was set last, so it must be set before uploadFile.
 */
package com.dorrotec.qiming.util;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** 文件上传：在线程中以multipart方式POST */
public class UploadUtil {
	/**
	 * Created lazily by the synchronized getInstance, so every caller shares one listener slot.
	 */
	private static UploadUtil uploadUtil;
	private static final OkHttpClient client = new OkHttpClient();
	private OnUploadProcessListener onUploadProcessListener;

	public interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null)
			uploadUtil = new UploadUtil();
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		onUploadProcessListener = listener;
	}

	/**
	 * Each call starts its own thread, so uploads running at once all report to the same listener,
	 * and every callback runs on that worker thread rather than the main thread.
	 */
	public void uploadFile(final File file, final String fileKey, final String requestURL, final Map<String, String> params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
						.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
				if (params != null)
					for (Map.Entry<String, String> entry : params.entrySet())
						builder.addFormDataPart(entry.getKey(), entry.getValue());
				Request request = new Request.Builder().url(requestURL).header("Cookie", CookieUtil.getWebUrlCookie(null))
						.post(builder.build()).build();
				onUploadProcessListener.initUpload((int) file.length());
				try {
					Response response = client.newCall(request).execute();
					onUploadProcessListener.onUploadProcess((int) file.length());
					onUploadProcessListener.onUploadDone(response.code(), response.body().string());
				} catch (Exception e) {
					TagUtil.TagError("upload failed: " + e);
					onUploadProcessListener.onUploadDone(-1, "");
				}
			}
		}).start();
	}
}
