/*
 * Static helpers that log under one fixed tag and show short toasts through the application
 * instance, so callers need no context of their own.
 */
package com.dorrotec.qiming.util;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.dorrotec.qiming.AppApplication;

public class TagUtil {
	private static final String TAG = "qiming";

	public static void TagDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static void TagError(String msg) {
		Log.e(TAG, msg);
	}

	public static void showToast(String msg) {
		Toast.makeText(AppApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showCenterToast(String msg) {
		// The toast is kept in a variable so its gravity can be set to the screen centre before it
		// is shown.
		Toast toast = Toast.makeText(AppApplication.getInstance(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
