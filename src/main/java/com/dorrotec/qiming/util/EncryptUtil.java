/*
 * Base64 with UTF-8 text on both sides; any failure, including bad input, returns an empty string.
 * DEFAULT encoding adds line breaks to long output.
 */
package com.dorrotec.qiming.util;

import android.util.Base64;

public class EncryptUtil {
	/** Base64解码，无法解码时返回"" */
	public static String decryptBASE64(String str) {
		try {
			return new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String encryptBASE64(String str) {
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (Exception e) {
			return "";
		}
	}
}
