// Stand-in for the Firebase client's DataSnapshot; not the real client.
package com.firebase.client;

public class DataSnapshot {
	private final Object value;

	DataSnapshot(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
