/*
 * OkHttp callback that turns a response into handler messages. It runs on an OkHttp thread, so the
 * message is handled on the thread that owns the handler's looper. Responses outside 2xx send 99,
 * the same as network failures.
 */
package com.dorrotec.qiming.util;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** 请求成功发送消息100（arg1为请求码，obj为返回内容），失败发送99 */
public class HttpResponseHandler implements Callback {
	private Handler handler;
	private int requestCode;

	public HttpResponseHandler(Context context, Handler handler, int requestCode) {
		this.handler = handler;
		this.requestCode = requestCode;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		TagUtil.TagError("request failed: " + e);
		handler.sendEmptyMessage(99);
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		// The body is read before the status is checked, so it is always consumed.
		String body = response.body().string();
		if (response.isSuccessful())
			handler.obtainMessage(100, requestCode, 0, body).sendToTarget();
		else
			handler.sendEmptyMessage(99);
	}
}
