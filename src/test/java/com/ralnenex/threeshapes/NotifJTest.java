/*
 * Schedules a notification twice under one id and checks that only the second remains, as one
 * RTC_WAKEUP alarm an hour ahead. It then fires that alarm, checks the posted notification's
 * title, text and the AppActivity it opens, and cancels it.
 */
package com.ralnenex.threeshapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotifJTest {
	@Test
	public void scheduleFireRescheduleAndCancel() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		NotifJ notif = new NotifJ();
		notif.scheduleNotification("u1", "Old", "Old body", 60);
		// Same id as the line above, so this replaces the earlier alarm; the count of 1 and the
		// Title/Body shown below prove it.
		notif.scheduleNotification("u1", "Title", "Body", 3600);

		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// 3600 s times 1000 gives 3600000 ms; the 5000 ms margin allows for time spent between
		// scheduling and this check.
		assertEquals(System.currentTimeMillis() + 3600000, alarm.triggerAtTime, 5000);

		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens AppActivity.
		assertEquals(AppActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		notif.cancelNotification("u1");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
