/*
 * Reads the app's versionName through the static AppApplication instance, returning "" on any
 * exception, including before the application exists.
 */
package com.dorrotec.qiming.util;

import com.dorrotec.qiming.AppApplication;

public class Environments {
	public static String getVersionName() {
		AppApplication app = AppApplication.getInstance();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
