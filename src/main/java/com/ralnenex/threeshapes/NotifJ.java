/*
 * Schedules and cancels one-shot alarms that later deliver a broadcast to AlarmReceiver, which
 * shows the notification. Each alarm is identified by a URI built from uid and set as the intent
 * data, because every PendingIntent here uses request code 0 and intent matching ignores extras.
 * Scheduling the same uid again therefore replaces its earlier alarm, and cancelNotification finds
 * it by building the same data.
 */
package com.ralnenex.threeshapes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;

public class NotifJ {
	final String logTag = "NotifJ";

	NotifJ() {
	}

	private void LogD(String msg) {
	}

	public void scheduleNotification(String uid, String action, String body, int timeInterval) {
		LogD("Scheduling notification: " + action + "time: " + timeInterval);

		// Schedule an android notification
		Intent alarmIntent = new Intent(AppActivity.getContext(), AlarmReceiver.class);
		alarmIntent.putExtra("message", body);
		alarmIntent.putExtra("title", action);
		// Identify alarm by intent id NOT request id
		alarmIntent.setData(Uri.parse("custom://" + uid));

		// FLAG_UPDATE_CURRENT puts the new title and body into an existing PendingIntent for this
		// uid, and set() with a matching PendingIntent replaces the alarm already queued.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(AppActivity.getContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) AppActivity.getContext().getSystemService(Context.ALARM_SERVICE);
		Calendar time = Calendar.getInstance();
		// timeInterval is in seconds from now, so 3600 fires an hour later by wall-clock time,
		// waking the device if needed.
		time.add(Calendar.SECOND, timeInterval);
		alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
	}

	public void cancelNotification(String uid) {
		Intent alarmIntent = new Intent(AppActivity.getContext(), AlarmReceiver.class);
		// Extras are left out here because matching compares the component and the data, not the
		// extras.
		alarmIntent.setData(Uri.parse("custom://" + uid));

		PendingIntent pendingIntent = PendingIntent.getBroadcast(AppActivity.getContext(), 0,
				alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) AppActivity.getContext().getSystemService(Context.ALARM_SERVICE);

		alarmManager.cancel(pendingIntent);
	}

}
