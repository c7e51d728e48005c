// Stand-in for the RxPermissions library (not served by any registry): requestEach emits each permission's current grant state.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import io.reactivex.Observable;

public class RxPermissions {
	private final Activity activity;
	private boolean logging;

	public RxPermissions(Activity activity) {
		this.activity = activity;
	}

	public void setLogging(boolean logging) {
		this.logging = logging;
	}

	public Observable<Permission> requestEach(String... permissions) {
		Permission[] result = new Permission[permissions.length];
		for (int i = 0; i < permissions.length; i++) {
			boolean granted = activity.checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED;
			if (logging)
				Log.d("RxPermissions", permissions[i] + " granted=" + granted);
			result[i] = new Permission(permissions[i], granted);
		}
		return Observable.fromArray(result);
	}
}
