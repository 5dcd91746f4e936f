package com.ralnenex.threeshapes;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands for the native game, which is not rebuilt: it takes FirebaseJ's four native callbacks,
 * prints them and keeps them in calls.
 */
@Implements(FirebaseJ.class)
public class NativeGame {
	public static final List<String> calls = new ArrayList<String>();

	private static void received(String call) {
		System.out.println("native game <- " + call);
		calls.add(call);
	}

	@Implementation
	protected void loginCallback(long callbackPtr, boolean success) {
		received("loginCallback(" + callbackPtr + ", " + success + ")");
	}

	@Implementation
	protected void syncCallback(long callbackPtr) {
		received("syncCallback(" + callbackPtr + ")");
	}

	@Implementation
	protected void saveCallback(long callbackPtr, boolean success) {
		received("saveCallback(" + callbackPtr + ", " + success + ")");
	}

	@Implementation
	protected void shareCallback(long callbackPtr, boolean success) {
		received("shareCallback(" + callbackPtr + ", " + success + ")");
	}
}
