/*
 * MD5 of the string's UTF-8 bytes, hex-encoded by MD5Utils.toHex; any exception gives "".
 */
package com.dorrotec.qiming.util;

import java.security.MessageDigest;

public class MathsUtil {
	/** 小写十六进制MD5 */
	public static String GetMD5Code(String str) {
		try {
			return MD5Utils.toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}
}
