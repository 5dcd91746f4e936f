/*
 * Turns an alarm broadcast into a visible notification, using the title and text that
 * NotifJ.scheduleNotification puts in the intent extras. It builds a tap action that brings
 * AppActivity forward, scales the large icon to the system size and posts the result under one
 * fixed id.
 */
package com.ralnenex.threeshapes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {
	final String logTag = "AlarmReceiver";
	private void LogD(String msg) {
	}
	
	/**
	 * Posting again with this same id replaces any notification from this receiver that is still
	 * shown, rather than adding a second one.
	 */
	private int NOTIFICATION_ID = 787;

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		String title = intent.getStringExtra("title");

		LogD("Scheduling notification: " + title);
		Intent notificationIntent = new Intent(context, AppActivity.class);
		// Clear-top with single-top reuses a running AppActivity and drops any activities above
		// it, instead of starting another copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),R.raw.notif_large_icon);
		int height = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
		// getDimension returns pixels as a float, and the cast truncates them; the bitmap is then
		// scaled to exactly that size without filtering.
		int width = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
		icon = Bitmap.createScaledBitmap(icon, width, height, false);

		// Auto-cancel removes the notification once it is tapped; the defaults add the system
		// sound and vibration.
		NotificationCompat.Builder mb = new NotificationCompat.Builder(context)
                .setContentIntent(pendingIntent)
				.setSmallIcon(R.mipmap.notif_icon)
				.setLargeIcon(icon)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

		NotificationManager mNotifyMgr = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(NOTIFICATION_ID, mb.build());
	} 
}
