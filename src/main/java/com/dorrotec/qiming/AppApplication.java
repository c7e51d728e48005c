/*
 * Keeps the running Application in a static field so code without a Context can reach it, and
 * holds a list of added activities and a device JSON string.
 */
package com.dorrotec.qiming;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class AppApplication extends Application {
	private static AppApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();
	private String deviceJsonString;

	public static AppApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void setDeviceJsonString(String deviceJsonString) {
		this.deviceJsonString = deviceJsonString;
	}
}
