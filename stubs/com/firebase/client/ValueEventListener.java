// Stand-in for the Firebase client's ValueEventListener; not the real client.
package com.firebase.client;

public interface ValueEventListener {
	void onDataChange(DataSnapshot snapshot);

	void onCancelled(FirebaseError error);
}
