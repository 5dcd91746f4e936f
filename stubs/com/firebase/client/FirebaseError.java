// Stand-in for the Firebase client's FirebaseError; not the real client.
package com.firebase.client;

public class FirebaseError {
	private final String message;

	FirebaseError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "FirebaseError: " + message;
	}
}
