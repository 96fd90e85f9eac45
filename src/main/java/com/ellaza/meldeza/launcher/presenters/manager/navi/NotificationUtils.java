package com.ellaza.meldeza.launcher.presenters.manager.navi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** The notification of the navigation's foreground service. */
public class NotificationUtils {
	private static final String CHANNEL_ID = "navi";

	public static Notification showNotification(Context context, int smallIcon, Intent intent, String message,
			String title) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		return builder.setSmallIcon(smallIcon).setContentTitle(title).setContentText(message).setContentIntent(pi)
				.build();
	}
}
