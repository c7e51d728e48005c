/*
 * Builds a JSON string with the device model, OS release, ANDROID_ID and app version name. If a
 * put throws, the error is logged and the fields already set are still returned. The version comes
 * through Environments, so AppApplication must already exist.
 */
package com.dorrotec.qiming.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;

public class DeviceUtil {
	private Context context;

	public DeviceUtil(Context context) {
		this.context = context;
	}

	/** 设备信息：型号、系统版本、设备ID、应用版本 */
	public String getDeviceJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("model", Build.MODEL);
			json.put("system", "Android " + Build.VERSION.RELEASE);
			json.put("id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			json.put("version", Environments.getVersionName());
		} catch (Exception e) {
			TagUtil.TagError(e.toString());
		}
		return json.toString();
	}
}
