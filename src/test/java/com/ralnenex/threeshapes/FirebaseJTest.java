/*
 * Tests FirebaseJ through the calls the native game makes, checking getters' return values and the
 * ordered callback strings that the NativeGame shadow records. Each test starts from a fresh
 * AppActivity, which makes a fresh FirebaseJ, with the current Facebook token set to user 42. The
 * stubbed Firebase keeps its tree and auth in static fields, so restart() can build a second
 * FirebaseJ and read back what the first one saved. The share tests answer the screen FirebaseJ
 * starts through Robolectric's shadow of the activity, and that answer reaches FirebaseJ through
 * AppActivity.onActivityResult.
 */
package com.ralnenex.threeshapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeGame.class)
public class FirebaseJTest {
	private AppActivity activity;
	private FirebaseJ firebase;

	@Before
	public void start() {
		NativeGame.calls.clear();
		// The stub Firebase grants auth only for a non-empty token equal to the current one, so
		// logins here succeed as user 42 unless a test sets another token.
		facebookLogin("token-42", "42");
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		firebase = FirebaseJ.getInstance();
		// Firebase's auth and data last for the process, as on the phone.
		firebase.logout();
	}

	/**
	 * Stands for the phone's Facebook login by replacing the SDK stub's static current token,
	 * which starts with only the public_profile permission.
	 */
	private static void facebookLogin(String token, String userId) {
		AccessToken.setCurrentAccessToken(new AccessToken(token, userId, Arrays.asList("public_profile")));
	}

	/**
	 * Compares order and count exactly, then clears the record so the next check sees only newer
	 * calls; with no arguments it asserts that nothing was called back.
	 */
	private static void assertCalls(String... calls) {
		assertEquals(Arrays.asList(calls), NativeGame.calls);
		NativeGame.calls.clear();
	}

	/**
	 * The new activity's onCreate makes a new FirebaseJ while the static stub data lives on, so a
	 * value read after this must have been saved, not merely held in the old object.
	 */
	private static FirebaseJ restart() {
		Robolectric.buildActivity(AppActivity.class).setup();
		return FirebaseJ.getInstance();
	}

	@Test
	public void appActivityBuildsFirebaseJ() {
		AppActivity started = Robolectric.buildActivity(AppActivity.class).setup().get();
		assertNotNull(FirebaseJ.getInstance());
		// Each onCreate replaces the instance, so getInstance returns the newest one rather than
		// the one from start().
		assertNotSame(firebase, FirebaseJ.getInstance());
		assertSame(started, AppActivity.getContext());
	}

	@Test
	public void login() {
		firebase.syncLocal(1);
		firebase.login(2);
		// The callback numbers pass through unchanged as the native pointer arguments.
		assertCalls("syncCallback(1)", "loginCallback(2, true)");
		assertTrue(firebase.isLoggedIn());
		assertEquals("42", firebase.getPlayerId());
		assertFalse(firebase.checkIfNewUser());

		firebase.logout();
		assertFalse(firebase.isLoggedIn());
		// After logout the player id is the empty string, not null.
		assertEquals("", firebase.getPlayerId());
	}

	@Test
	public void loginRefusedAndNewUser() {
		// An empty token is refused by the stub Firebase, so the login reports false.
		facebookLogin("", "42");
		firebase.login(1);
		assertCalls("loginCallback(1, false)");
		assertFalse(firebase.isLoggedIn());

		facebookLogin("token-42", "42");
		firebase.syncLocal(2);
		firebase.login(3);
		// A stored userId of another account (facebook:7 against the facebook:42 that the stub
		// makes from user 42) makes the user count as new.
		firebase.setString(false, "userId", "facebook:7");
		assertTrue(firebase.checkIfNewUser());
	}

	@Test
	public void localData() {
		firebase.syncLocal(1);
		firebase.setInt(false, "level", 3);
		firebase.setBool(false, "sound", true);
		firebase.setString(false, "name", "Ann");
		// A value above the int range checks that a time keeps all its digits through save and
		// reload.
		firebase.setTime(false, "played", 1700000000123L);
		firebase.saveLocal(2);
		assertCalls("syncCallback(1)", "saveCallback(2, true)");

		FirebaseJ next = restart();
		next.syncLocal(3);
		assertEquals(3, next.getInt(false, "level"));
		assertTrue(next.getBool(false, "sound"));
		assertEquals("Ann", next.getString(false, "name"));
		assertEquals(1700000000123L, next.getTime(false, "played"));
	}

	@Test
	public void localDataMissingRemovedOrNotLoaded() {
		// Saving before any syncLocal reports failure.
		firebase.saveLocal(1);
		assertCalls("saveCallback(1, false)");

		firebase.syncLocal(2);
		firebase.setString(false, "name", "Ann");
		firebase.removeObject(false, "name");
		// Missing and removed keys give these defaults: "" for strings, -1 for ints, false for
		// bools and 0 for times.
		assertEquals("", firebase.getString(false, "name"));
		assertEquals(-1, firebase.getInt(false, "level"));
		assertFalse(firebase.getBool(false, "sound"));
		assertEquals(0, firebase.getTime(false, "played"));
	}

	@Test
	public void remoteData() {
		// A Facebook user of its own, apart from the one the other tests use.
		facebookLogin("token-remote", "remote");
		firebase.login(1);
		firebase.setInt(true, "level", 3);
		// A remote set is readable at once, before any save.
		assertEquals(3, firebase.getInt(true, "level"));
		firebase.saveRemote(2);
		firebase.setInt(true, "coins", 10);
		// Both keys read back after the restart, so the second save kept the level saved by the
		// first; the stub merges children rather than replacing the node.
		firebase.saveRemote(3);
		assertCalls("loginCallback(1, true)", "saveCallback(2, true)", "saveCallback(3, true)");

		FirebaseJ next = restart();
		next.syncRemote(4);
		assertCalls("syncCallback(4)");
		assertEquals(3, next.getInt(true, "level"));
		assertEquals(10, next.getInt(true, "coins"));
	}

	@Test
	public void remoteSaveNeedsLoginAndPendingWrites() {
		facebookLogin("token-rules", "rules");
		firebase.setInt(true, "coins", 1);
		firebase.login(1);
		// A remote set made before login is dropped: after login the key still gives the -1
		// default.
		assertEquals(-1, firebase.getInt(true, "coins"));
		firebase.saveRemote(2);
		firebase.setInt(true, "coins", 1);
		firebase.logout();
		firebase.saveRemote(3);
		// Save 2 fails with nothing pending; save 3 fails because the pending write came before a
		// logout.
		assertCalls("loginCallback(1, true)", "saveCallback(2, false)", "saveCallback(3, false)");
	}

	@Test
	public void shareHighScore() {
		// The first share opens a screen and reports nothing until its result arrives; the stub
		// LoginManager's RESULT_OK adds the asked permissions to the token, so the second share
		// opens no screen and calls back at once.
		firebase.shareHighScore(3, 100, 1);
		Intent facebookScreen = shadowOf(activity).getNextStartedActivity();
		assertCalls();
		shadowOf(activity).receiveResult(facebookScreen, Activity.RESULT_OK, null);
		assertCalls("shareCallback(1, true)");

		firebase.shareHighScore(4, 200, 2);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertCalls("shareCallback(2, true)");
	}

	@Test
	public void shareHighScoreCancelled() {
		firebase.shareHighScore(3, 100, 1);
		// RESULT_CANCELED makes the stub LoginManager call onCancel, which ends as a false share
		// callback.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertCalls("shareCallback(1, false)");
	}

	@Test
	public void levelCompletedCountsSignificantEvent() {
		firebase.setLevelCompleted(3);
		// The Appirater stub counts each significant event in its own "appirater" preferences.
		assertEquals(1, activity.getSharedPreferences("appirater", Context.MODE_PRIVATE).getInt("significant_events", 0));
	}
}
