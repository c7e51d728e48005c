/*
 * Shows an unread count as one notification with a fixed id, so each call replaces the last one,
 * and cancels it when the count is zero or negative. setNumber carries the count for launchers
 * that show it on the icon.
 */
package com.dorrotec.qiming.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dorrotec.qiming.R;

/** 桌面角标：带数量的通知 */
public class BadgeUtil {
	public static final int NOTIFICATION_ID = 1;

	public static void setBadgeCount(Context context, int count, int iconRes) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (count <= 0) {
			manager.cancel(NOTIFICATION_ID);
			return;
		}
		Notification notification = new Notification.Builder(context).setSmallIcon(iconRes)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(count + "条未读消息")
				.setNumber(count).build();
		manager.notify(NOTIFICATION_ID, notification);
	}
}
