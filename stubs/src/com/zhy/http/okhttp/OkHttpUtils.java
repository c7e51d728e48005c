// Stand-in for okhttputils (not served by any registry): GET requests handed on to OkHttp 3, answered on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
	private static final OkHttpClient client = new OkHttpClient();

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static class GetBuilder {
		private String url;

		public GetBuilder url(String url) {
			this.url = url;
			return this;
		}

		/**
		 * Returns the same builder, not a separate request object.
		 */
		public GetBuilder build() {
			return this;
		}

		public void execute(final StringCallback callback) {
			final Handler main = new Handler(Looper.getMainLooper());
			client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
				@Override
				public void onFailure(final Call call, final IOException e) {
					main.post(new Runnable() {
						public void run() {
							callback.onError(call, e, 0);
						}
					});
				}

				@Override
				public void onResponse(final Call call, Response response) throws IOException {
					final String body = response.body().string();
					final boolean ok = response.isSuccessful();
					final int code = response.code();
					main.post(new Runnable() {
						public void run() {
							// The id is always 0 here, as no request id is kept.
							if (ok)
								callback.onResponse(body, 0);
							else
								callback.onError(call, new IOException("HTTP " + code), 0);
						}
					});
				}
			});
		}
	}
}
