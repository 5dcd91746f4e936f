/*
 * Plays one session from start to finish and prints what it sees instead of asserting, while the
 * NativeGame shadow prints each native callback. It covers local data, login and remote data, a
 * high-score share answered with RESULT_OK, a completed level, and a NotifJ notification taken
 * from scheduling through firing to cancelling.
 */
package com.ralnenex.threeshapes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.facebook.AccessToken;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: AppActivity, with the calls that the native game makes. mvn -B test -Dtest=GameExample */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeGame.class)
public class GameExample {
	@Test
	public void play() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		AccessToken.setCurrentAccessToken(new AccessToken("token-1", "1001", Arrays.asList("public_profile")));
		FirebaseJ firebase = FirebaseJ.getInstance();

		firebase.syncLocal(1);
		firebase.setInt(false, "level", 4);
		firebase.setString(false, "name", "Ann");
		System.out.println("local level " + firebase.getInt(false, "level") + ", name " + firebase.getString(false, "name"));
		firebase.saveLocal(2);

		firebase.login(3);
		// Syncs remote data only after login, in the order the native game uses.
		firebase.syncRemote(4);
		firebase.setInt(true, "coins", 5);
		System.out.println("remote coins " + firebase.getInt(true, "coins"));
		firebase.saveRemote(5);
		System.out.println("new user " + firebase.checkIfNewUser() + ", player id " + firebase.getPlayerId());

		firebase.shareHighScore(4, 1200, 6);
		// Answers the screen the share opened, so the share callback fires.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);

		firebase.setLevelCompleted(4);
		System.out.println("significant events " + activity.getSharedPreferences("appirater", Context.MODE_PRIVATE).getInt("significant_events", 0));

		// The delay is in seconds: NotifJTest expects an alarm 3600 s ahead at 3600000 ms.
		new NotifJ().scheduleNotification("daily", "3 Shapes", "New levels are waiting", 3600);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Robolectric does not fire alarms by itself, so the alarm's PendingIntent is sent by
		// hand.
		shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
		// Runs the broadcast queued on the main looper, which posts the notification.
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " - " + notification.extras.getString(Notification.EXTRA_TEXT));
		new NotifJ().cancelNotification("daily");
		// Expected to print 0, since cancelling under the same id removes the alarm.
		System.out.println("alarms left " + shadowOf(alarmManager).getScheduledAlarms().size());
	}
}
