/*
 * Reads the WebView cookie string for SITE_URL and finds the uid entry in it. Each "name=value"
 * item is trimmed and split only at its first '=', so a value that itself contains '=' stays
 * whole.
 */
package com.dorrotec.qiming.util;

import android.content.Context;
import android.webkit.CookieManager;

public class CookieUtil {
	private static final String SITE_URL = "https://www.site.example/";

	/** WebView中站点的cookie */
	public static String getWebUrlCookie(Context context) {
		String cookie = CookieManager.getInstance().getCookie(SITE_URL);
		// CookieManager returns null when there is no cookie; it becomes "" here so callers can
		// split safely.
		return cookie == null ? "" : cookie;
	}

	/** 从站点cookie中取登录用户的uid，未登录时返回"" */
	public static String getCookieUserId(Context context) {
		for (String item : getWebUrlCookie(context).split(";")) {
			String[] pair = item.trim().split("=", 2);
			if (pair.length == 2 && pair[0].equals("uid"))
				return pair[1];
		}
		return "";
	}
}
