/*
 * Streams a file through MD5 in 8 KB chunks and returns lowercase hex; any read error gives null.
 * toHex is shared with MathsUtil.
 */
package com.dorrotec.qiming.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Utils {
	/** 文件的MD5，无法读取时返回null */
	public static String getFileMD5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
				digest.update(buffer, 0, len);
			in.close();
			return toHex(digest.digest());
		} catch (Exception e) {
			return null;
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
