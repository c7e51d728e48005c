// Stand-in for the RxPermissions library (not served by any registry): requestEachCombined emits one Permission, granted when all are.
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

	public Observable<Permission> requestEachCombined(String... permissions) {
		boolean granted = true;
		for (String permission : permissions) {
			// Checks grants when called and never shows a request dialog.
			boolean each = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			if (logging)
				Log.d("RxPermissions", permission + " granted=" + each);
			granted &= each;
		}
		return Observable.just(new Permission(String.join(", ", permissions), granted));
	}
}
