package com.meltavex.mimi.android.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

/**
 * Posts and cancels the app's status bar notifications.
 */
public class NotificationHelper {
	private static final String CHANNEL_ID = "default";
	private final Context context;
	private final NotificationManager manager;

	public NotificationHelper(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Posts (or replaces) notification id. Tapping it starts intent as an activity when bit 0 of
	 * flags is set, else sends it as a broadcast (the callers pass 257 or 256).
	 * autoCancel removes it on tap; alert adds the default sound, vibration and lights.
	 */
	public void showNotification(int id, int smallIcon, int largeIcon, String title, String text,
			String ticker, boolean autoCancel, boolean alert, Intent intent, int flags) {
		int piFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pi = (flags & 1) != 0 ? PendingIntent.getActivity(context, id, intent, piFlags)
				: PendingIntent.getBroadcast(context, id, intent, piFlags);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(smallIcon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
				.setContentTitle(title).setContentText(text).setTicker(ticker).setContentIntent(pi)
				.setAutoCancel(autoCancel).setWhen(System.currentTimeMillis());
		if (alert) {
			builder.setDefaults(Notification.DEFAULT_ALL);
		}
		manager.notify(id, builder.getNotification());
	}

	public void cancel(int id) {
		manager.cancel(id);
	}

	public void cancelNotification(int id) {
		cancel(id);
	}

	public void cancelAll() {
		manager.cancelAll();
	}
}
