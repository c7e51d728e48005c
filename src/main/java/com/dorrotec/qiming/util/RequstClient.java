/*
 * Shares one OkHttpClient for all GET requests and sends the cookie stored by setClientCookie as
 * the Cookie header. enqueue returns at once, and the result arrives later through the
 * HttpResponseHandler.
 */
package com.dorrotec.qiming.util;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RequstClient {
	private static final OkHttpClient client = new OkHttpClient();
	private static String cookie = "";

	public static void setClientCookie(Context context, String clientCookie) {
		// null is stored as "", so the header value is never null.
		cookie = clientCookie == null ? "" : clientCookie;
	}

	public static void get(String url, HttpResponseHandler responseHandler) {
		TagUtil.TagDebug("GET " + url);
		client.newCall(new Request.Builder().url(url).header("Cookie", cookie).build()).enqueue(responseHandler);
	}
}
