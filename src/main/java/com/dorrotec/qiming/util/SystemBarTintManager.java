/*
 * Adds a hidden plain view, as tall as the platform status bar, to the activity's decor view, and
 * lets callers show it and set its colour to tint the area under the status bar.
 */
package com.dorrotec.qiming.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** 在状态栏下方放一块着色的视图 */
public class SystemBarTintManager {
	private View statusBarView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		// The height comes from the platform's own dimension resource; when the identifier lookup
		// returns 0, the view is still added but with zero height.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
		statusBarView = new View(activity);
		statusBarView.setVisibility(View.GONE);
		decorView.addView(statusBarView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setTintColor(int color) {
		statusBarView.setBackgroundColor(color);
	}
}
