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
		facebookLogin("token-42", "42");
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		firebase = FirebaseJ.getInstance();
		// Firebase's auth and data last for the process, as on the phone.
		firebase.logout();
	}

	private static void facebookLogin(String token, String userId) {
		AccessToken.setCurrentAccessToken(new AccessToken(token, userId, Arrays.asList("public_profile")));
	}

	private static void assertCalls(String... calls) {
		assertEquals(Arrays.asList(calls), NativeGame.calls);
		NativeGame.calls.clear();
	}

	private static FirebaseJ restart() {
		Robolectric.buildActivity(AppActivity.class).setup();
		return FirebaseJ.getInstance();
	}

	@Test
	public void appActivityBuildsFirebaseJ() {
		AppActivity started = Robolectric.buildActivity(AppActivity.class).setup().get();
		assertNotNull(FirebaseJ.getInstance());
		assertNotSame(firebase, FirebaseJ.getInstance());
		assertSame(started, AppActivity.getContext());
	}
}
