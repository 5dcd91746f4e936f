// Stand-in for the Firebase client; not the real client, whose server can't be had here. The data
// is one in-memory tree for the process, keyed by the path after the URL's host. Auth is shared by
// every Firebase object and trusts only the current Facebook token. Answers come at once.
package com.firebase.client;

import com.facebook.AccessToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Firebase {
	private static final Map<String, Object> tree = new HashMap<String, Object>();
	private static AuthData auth;
	private final String[] keys;

	public interface AuthResultHandler {
		void onAuthenticated(AuthData authData);

		void onAuthenticationError(FirebaseError error);
	}

	public interface CompletionListener {
		void onComplete(FirebaseError error, Firebase ref);
	}

	public Firebase(String url) {
		String path = url.replaceFirst("^[a-z]+://[^/]*/?", "");
		keys = path.isEmpty() ? new String[0] : path.split("/");
	}

	public AuthData getAuth() {
		return auth;
	}

	public void authWithOAuthToken(String provider, String token, AuthResultHandler handler) {
		AccessToken current = AccessToken.getCurrentAccessToken();
		if (provider.equals("facebook") && !token.isEmpty() && current != null && token.equals(current.getToken())) {
			auth = new AuthData("facebook:" + current.getUserId(), Collections.<String, Object>singletonMap("id", current.getUserId()));
			handler.onAuthenticated(auth);
		} else {
			handler.onAuthenticationError(new FirebaseError("Invalid " + provider + " token"));
		}
	}

	public void unauth() {
		auth = null;
	}

	/** Merges the children into the node at this path; a null child is removed. */
	public void updateChildren(Map<String, Object> children, CompletionListener listener) {
		Map<String, Object> node = tree;
		for (String key : keys) {
			if (!(node.get(key) instanceof Map))
				node.put(key, new HashMap<String, Object>());
			node = (Map<String, Object>) node.get(key);
		}
		for (Map.Entry<String, Object> child : children.entrySet()) {
			if (child.getValue() == null)
				node.remove(child.getKey());
			else
				node.put(child.getKey(), copy(child.getValue()));
		}
		listener.onComplete(null, this);
	}

	public void addListenerForSingleValueEvent(ValueEventListener listener) {
		Object value = tree;
		for (String key : keys)
			value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
		listener.onDataChange(new DataSnapshot(copy(value)));
	}

	/** A deep copy in which whole numbers are Longs, as Firebase's JSON gives them. */
	private static Object copy(Object value) {
		if (value instanceof Map) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet())
				map.put(entry.getKey(), copy(entry.getValue()));
			return map;
		}
		if (value instanceof Number && ((Number) value).doubleValue() % 1 == 0)
			return ((Number) value).longValue();
		return value;
	}
}
