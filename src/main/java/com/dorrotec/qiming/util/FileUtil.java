/*
 * Package-manager helpers: the UMENG_CHANNEL meta-data value, whether a package is installed, and
 * a file's length.
 */
package com.dorrotec.qiming.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class FileUtil {
	/** 渠道号：AndroidManifest中的UMENG_CHANNEL */
	public static String getChannelName(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String channel = info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
			// A missing meta-data bundle, a missing key or any error all give "".
			return channel == null ? "" : channel;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isAppAvilible(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static long getFileSize(File file) {
		// length returns 0 for a file that does not exist.
		return file.length();
	}
}
