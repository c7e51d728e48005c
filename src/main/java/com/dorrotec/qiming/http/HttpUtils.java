/*
 * Fetches the page to open after a paid order by appending the order id to JUMP_URL. It hands the
 * response body, or the callback id with the exception message, to the caller's RequestImpl.
 */
package com.dorrotec.qiming.http;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class HttpUtils {
	private static final String JUMP_URL = "https://www.site.example/api/get/?action=GetJumpUrl&parentorderid=";

	/** 支付成功后订单的跳转页面 */
	public static void getJumpURL(final RequestImpl request, String parentorderid) {
		OkHttpUtils.get().url(JUMP_URL + parentorderid).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				request.loadFailed(id, e.getMessage());
			}

			@Override
			public void onResponse(String response, int id) {
				request.loadSuccess(response);
			}
		});
	}
}
