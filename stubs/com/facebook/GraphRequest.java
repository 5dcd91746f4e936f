// Stand-in for the Facebook SDK's GraphRequest; not the real SDK. There is no Graph API here: the
// answer comes at once as a response with an error, and nothing is fetched.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
	private final GraphJSONObjectCallback callback;
	private Bundle parameters;

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private GraphRequest(GraphJSONObjectCallback callback) {
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		callback.onCompleted(null, new GraphResponse(new FacebookException("No Graph API here; fields " + parameters.getString("fields") + " not fetched")));
	}
}
