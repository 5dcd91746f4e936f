// Stand-in for the Facebook SDK's LoginManager, a sign-in service that is not rebuilt; not the real
// SDK. It starts the Facebook login screen for a result, and RESULT_OK grants the asked permissions
// to the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
	private static final int REQUEST_CODE = 64206;
	private static LoginManager instance;
	private Collection<String> askedPermissions = new ArrayList<String>();

	public static LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					AccessToken token = AccessToken.getCurrentAccessToken();
					Set<String> permissions = new HashSet<String>(token.getPermissions());
					permissions.addAll(askedPermissions);
					AccessToken.setCurrentAccessToken(new AccessToken(token.getToken(), token.getUserId(), permissions));
					callback.onSuccess(new LoginResult());
				} else if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else {
					callback.onError(new FacebookException("Facebook login result " + resultCode));
				}
			}
		});
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		askedPermissions = permissions;
		activity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
	}
}
