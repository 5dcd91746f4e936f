/*
 * Connects a native game layer to Facebook login and sharing and to Firebase storage, handing each
 * native caller's opaque callbackPtr back through one of four native methods when the async work
 * ends. Game data is kept in two maps. localGameData is read from a JSON string in
 * SharedPreferences by syncLocal and written back by saveLocal. remoteGameData is filled by
 * syncRemote from the user's node under /users/<uid>, and each remote setter also records its
 * change in remoteWriteGameData, which saveRemote pushes and clears. Local getters read
 * localGameData directly, so syncLocal has to run before them. getInstance returns null until the
 * constructor has run.
 */
package com.ralnenex.threeshapes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.firebase.client.AuthData;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sbstrm.appirater.Appirater;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseJ {
	private final String kFirebaseUrl = "https://YOUR_FIREBASE_APP.firebaseio.com";
	private static FirebaseJ instance = null;
	private static final String kClassName = "GameData";
	private static final String kLocalClassName = "LocalGameData";
	private static final String kUserIdStr = "userId";
	final String logTag = "FirebaseJ";
	private String facebookId;
	private String facebookName;
	/**
	 * Stored by login so that the later async handlers report back to the same native caller.
	 */
	private long loginCallbackPtr;
	/**
	 * Set by shareEnable just before it asks for permission, and read by the handlers that
	 * createShareEnableCallbackManager registers.
	 */
	private FirebaseJCallback shareEnableCallback;
	private Map<String,Object> localGameData = null;
	private Map<String,Object> remoteGameData = null;
	/**
	 * Remote changes not yet saved. Removing a key here only drops a pending write, because
	 * saveRemote sends the listed keys alone.
	 */
	private Map<String,Object> remoteWriteGameData = null;

	private interface FirebaseJCallback {
		void done(boolean success);
	}

	/**
	 * Lets syncRemote end with either syncCallback or loginCallback, depending on who started it.
	 */
	private interface PrvSyncCallback {
		void callback(long callbackPtr);
	}

	private void LogD(String msg) {
	}

	private Firebase firebaseRef;
	private Firebase firebaseUsersRef;
	CallbackManager callbackManager;

	/**
	 * When Firebase still holds a session, the user node reference is built and the Facebook
	 * profile is fetched at once, before the CallbackManager is created.
	 */
	FirebaseJ() {
		firebaseRef = new Firebase(kFirebaseUrl);
		remoteWriteGameData = new HashMap<String,Object>();
		
		if (isLoggedIn()) {
			firebaseUsersRef = new Firebase(kFirebaseUrl + "/users/" + firebaseRef.getAuth().getUid());
			getUserInfo();
		}

		callbackManager = CallbackManager.Factory.create();

		instance = this;
	}

	public static FirebaseJ getInstance() {
		return instance;
	}

	/**
	 * Handles the outcome of a Facebook login dialog. On success the Facebook token is exchanged
	 * for Firebase auth, then the profile is fetched, the uid is stamped into the local data and
	 * remote data is loaded before reporting true. Any cancel or error reports false.
	 */
	private void createLoginCallbackManager() {
		// Callback registration
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				LogD("User logged in through Facebook!");

				// Authenticate with Firebase using the Facebook access token.
				firebaseRef.authWithOAuthToken("facebook", AccessToken.getCurrentAccessToken().getToken(),
						new Firebase.AuthResultHandler() {
							@Override
							public void onAuthenticated(AuthData authData) {
								LogD("Firebase authentication success!");
								firebaseUsersRef = new Firebase(kFirebaseUrl + "/users/" + firebaseRef.getAuth().getUid());
								getUserInfo();
								saveUserId();
								// loginCallback runs only after the remote read ends, whether it
								// succeeded or was cancelled, so the native side can read remote
								// data right away.
								syncRemote(loginCallbackPtr, new PrvSyncCallback() {
									@Override
									public void callback(long callbackPtr) {
										loginCallback(callbackPtr, true);
									}
								});
							}

							@Override
							public void onAuthenticationError(FirebaseError firebaseError) {
								LogD("Firebase authentication failed - " + firebaseError.toString());
								loginCallback(loginCallbackPtr, false);
							}
						}
				);
			}

			@Override
			public void onCancel() {
				LogD("Uh oh. The user cancelled the Facebook login.");
				loginCallback(loginCallbackPtr, false);
			}

			@Override
			public void onError(FacebookException exception) {
				LogD("Uh oh. Facebook login error: " + exception.toString());
				loginCallback(loginCallbackPtr, false);
			}
		});

	}

	/**
	 * Registers on the same CallbackManager, but sends the login outcome to shareEnableCallback
	 * instead of to native code.
	 */
	private void createShareEnableCallbackManager() {
		// Callback registration
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				LogD("User logged in through Facebook!");
				// Done
				shareEnableCallback.done(true);
			}

			@Override
			public void onCancel() {
				LogD("Uh oh. The user cancelled the Facebook login.");
				shareEnableCallback.done(false);
			}

			@Override
			public void onError(FacebookException exception) {
				LogD("Uh oh. Facebook login error: " + exception.toString());
				shareEnableCallback.done(false);
			}
		});
	}

	/**
	 * Has to be called from the activity's onActivityResult, or Facebook results never reach the
	 * registered callbacks.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Needs a current Facebook access token. It skips the Facebook dialog and the profile fetch,
	 * and goes straight to Firebase auth and the remote sync.
	 */
	public void login(final long callbackPtr) {
		LogD("Facebook login called.");
		loginCallbackPtr = callbackPtr;
		LogD("User logged in through Facebook!");

		// Authenticate with Firebase using the Facebook access token.
		firebaseRef.authWithOAuthToken("facebook", AccessToken.getCurrentAccessToken().getToken(),
				new Firebase.AuthResultHandler() {
					@Override
					public void onAuthenticated(AuthData authData) {
						LogD("Firebase authentication success!");
						firebaseUsersRef = new Firebase(kFirebaseUrl + "/users/" + firebaseRef.getAuth().getUid());
						saveUserId();
						syncRemote(loginCallbackPtr, new PrvSyncCallback() {
							@Override
							public void callback(long callbackPtr) {
								loginCallback(callbackPtr, true);
							}
						});
					}

					@Override
					public void onAuthenticationError(FirebaseError firebaseError) {
						LogD("Firebase authentication failed - " + firebaseError.toString());
						loginCallback(loginCallbackPtr, false);
					}
				}
		);
	}

	/**
	 * Signs out of Firebase only; the Facebook token and both data maps stay as they are.
	 */
	public void logout() {
		// Logout from Firebase
		firebaseRef.unauth();
	}

	/**
	 * Depends on the Firebase session alone, not on Facebook.
	 */
	public boolean isLoggedIn() {
		return firebaseRef.getAuth() != null;
	}

	public void shareHighScore(final long level, final long score, final long callbackPtr) {
		shareEnable(new FirebaseJCallback() {
			@Override
			public void done(boolean success) {
				if (success) {
					ShareOpenGraphObject highScore = new ShareOpenGraphObject.Builder()
							.putString("og:type", "threeshapes:high_score")
							.putString("og:title", "Level " + level)
							.putString("og:description", "I just got a score of " + score + " on this level.")
							.putString("og:url", "https://www.facebook.com/examplegame")
							.putString("og:image", "http://www.studio.example/3shapes/Icon-180.png")
							.putString("threeshapes:level", Long.toString(level))
							.putString("threeshapes:score", Long.toString(score))
							.build();

					ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
							.setActionType("threeshapes:get")
							.putString("fb:explicitly_shared", "true")
							.putObject("threeshapes:high_score", highScore)
							.build();

					ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
							.setPreviewPropertyName("threeshapes:high_score")
							.setAction(action)
							.build();

					// With a null callback, the share result is never observed, so native code
					// gets true as soon as the request is issued.
					ShareApi.share(content, null);
					LogD("Share successfull!!");
					shareCallback(callbackPtr, true);
				} else {
					LogD("Share high score failed!!");
					shareCallback(callbackPtr, false);
				}
			}
		});
	}

	/**
	 * Implemented in native code; each one gets callbackPtr back unchanged.
	 */
	public native void loginCallback(long callbackPtr, boolean success);

	public native void syncCallback(long callbackPtr);

	public native void saveCallback(long callbackPtr, boolean success);

	public native void shareCallback(long callbackPtr, boolean success);

	/**
	 * Sends an asynchronous Graph "me" request. On a response without an error it stores the id
	 * and name and starts the picture download. A response with an error is passed over without
	 * logging.
	 */
	private void getUserInfo() {
		// retrieve user's id and name
		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						try {
							if (response.getError() == null) {
								facebookId = object.getString("id");
								facebookName = object.getString("name");
								LogD("id: " + facebookId + ", name:" + facebookName);
								getProfilePicture();
							}
						} catch (JSONException e) {
							LogD("JSON exception error" + e.getMessage());
						}
					}
				});

		// Set the fields you want to retrieve.
		Bundle parameters = new Bundle();
		// The email is requested but never stored.
		parameters.putString("fields", "id,name,email");
		request.setParameters(parameters);

		// Execute the new GraphRequest to get the user data.
		request.executeAsync();
	}

	/**
	 * Runs on its own thread because it does network I/O. It writes the large picture as
	 * profile.png in the app's private files, replacing any earlier copy. Any exception, including
	 * a stream that does not decode to a bitmap, is caught and only logged.
	 */
	private void getProfilePicture() {
		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL("https://graph.facebook.com/"+ facebookId + "/picture?type=large&return_ssl_resources=1");
					try (InputStream in = url.openConnection().getInputStream()) {
						Bitmap picture = BitmapFactory.decodeStream(in);
						try (FileOutputStream out = AppActivity.getInstance().openFileOutput("profile.png", Context.MODE_PRIVATE)) {
							// PNG is lossless, so the quality value of 100 has no effect.
							picture.compress(Bitmap.CompressFormat.PNG, 100, out);
						}
					}
				} catch (Exception e) {
					LogD("Profile picture error" + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Asks for publish_actions only when the token lacks it. The stored callback then runs from
	 * that login's result. With the permission already held, the callback runs at once.
	 */
	private void shareEnable(FirebaseJCallback callback) {
		Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();

		if (!permissions.contains("publish_actions")) {
			// We need to ask for permission
			List<String> permissionNeeds = Arrays.asList("publish_actions");

			// Store the callback
			shareEnableCallback = callback;

			// Register the callback manager
			createShareEnableCallbackManager();

			// Ask for permission
			LoginManager.getInstance().logInWithPublishPermissions(AppActivity.getInstance(), permissionNeeds);
		} else {
			callback.done(true);
		}
	}

	/**
	 * Reports false and writes nothing when syncLocal has not run or the map is empty. Otherwise
	 * the whole map is stored as one JSON string, and commit writes it synchronously before the
	 * callback runs.
	 */
	public void saveLocal(long callbackPtr) {
		if (localGameData == null || localGameData.isEmpty()) {
			// Don't do anything if there's no new data
			saveCallback(callbackPtr, false);
		} else {
			// Save local data
			LogD("Save local: " + localGameData.toString());

			SharedPreferences sharedPref = AppActivity.getInstance().getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			Gson gson = new Gson();
			String json = gson.toJson(localGameData);
			editor.putString(kLocalClassName, json);
			editor.commit();

			// Save callback
			saveCallback(callbackPtr, true);
		}
	}

	/**
	 * updateChildren writes only the pending keys and leaves every other child of the node alone.
	 * On an error the pending map is kept, so the next call sends it again.
	 */
	public void saveRemote(final long callbackPtr) {
		LogD("Save remote: " + remoteWriteGameData.toString());
		if (remoteWriteGameData == null || remoteWriteGameData.isEmpty() || isLoggedIn() == false) {
			// Don't do anything if there's no new data or no logged in user
			saveCallback(callbackPtr, false);
		} else {
			// Save remote data
			firebaseUsersRef.updateChildren(remoteWriteGameData, new Firebase.CompletionListener() {
				@Override
				public void onComplete(FirebaseError firebaseError, Firebase firebase) {
					if (firebaseError != null) {
						LogD("Data could not be saved. " + firebaseError.getMessage());
						saveCallback(callbackPtr, false);
					} else {
						LogD("Data saved successfully.");
						remoteWriteGameData.clear();
						saveCallback(callbackPtr, true);
					}
				}
			});
		}
	}

	public enum DataStoreType {
		Local, Remote
	}

	/**
	 * A missing entry reads back as an empty string; when Gson returns null, the map starts empty.
	 * Gson reads JSON numbers into an Object map as Double, so a stored 5 comes back as 5.0, and
	 * getInt and getTime handle that case.
	 */
	public void syncLocal(long callbackPtr) {
		LogD("syncCallback: " + callbackPtr);
		SharedPreferences sharedPref = AppActivity.getInstance().getPreferences(Context.MODE_PRIVATE);
		String gameDataJson = sharedPref.getString(kLocalClassName, "");
		Gson gson = new Gson();
		Type type = new TypeToken<Map<String, Object>>(){}.getType();
		localGameData = gson.fromJson(gameDataJson, type);

		if (localGameData == null)
			localGameData = new HashMap<String,Object>();

		LogD("SyncLocal: " + localGameData.toString());

		syncCallback(callbackPtr);
	}

	/**
	 * Public entry point; completion goes to syncCallback.
	 */
	public void syncRemote(long callbackPtr) {

		syncRemote(callbackPtr, new PrvSyncCallback() {
			@Override
			public void callback(long callbackPtr) {
				syncCallback(callbackPtr);
			}
		});
	}

	/**
	 * When no one is logged in, reports at once and leaves remoteGameData untouched. Otherwise it
	 * reads the whole user node once and replaces the map, so in-memory remote edits are
	 * overwritten; the pending writes are kept.
	 */
	private void syncRemote(final long callbackPtr, final PrvSyncCallback prvSyncCallback) {

		if (isLoggedIn() == false) {
			prvSyncCallback.callback(callbackPtr);
			return;
		}

		firebaseUsersRef.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if (dataSnapshot.getValue() != null) {
					// Firebase returns whole numbers as Long, while a value set in this session keeps
					// its own type, which is why getInt reads any Number.
					remoteGameData = (Map<String, Object>) dataSnapshot.getValue();
				} else {
					remoteGameData = new HashMap<String,Object>();
				}

				LogD("Remote sync: " + remoteGameData.toString());

				prvSyncCallback.callback(callbackPtr);
			}

			@Override
			public void onCancelled(FirebaseError firebaseError) {
				// A cancelled read keeps the previous remoteGameData and still lets the caller
				// continue.
				prvSyncCallback.callback(callbackPtr);
			}
		});
	}

	/**
	 * The uid goes into the local map only, and lasts only if saveLocal runs later.
	 */
	public void saveUserId() {
		if (localGameData != null && isLoggedIn()) {
			localGameData.put(kUserIdStr, firebaseRef.getAuth().getUid());
		}
	}

	/**
	 * True when the stored uid differs from the signed-in one; for example, a stored null against
	 * uid "abc" gives true. It returns false when no one is logged in or local data has not been
	 * synced.
	 */
	public boolean checkIfNewUser() {
		if (localGameData != null && isLoggedIn()) {
			String storedUserId = (String) localGameData.get(kUserIdStr);
			String uid = firebaseRef.getAuth().getUid();
			if (storedUserId == null ? uid != null : !storedUserId.equals(uid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the "id" entry from the auth provider's data; returns an empty string when logged out.
	 */
	public String getPlayerId() {
		if (isLoggedIn())
			return (String) firebaseRef.getAuth().getProviderData().get("id");
		else
			return "";
	}
	
	/**
	 * The level number is not read; each call records one significant event with Appirater.
	 */
	public void setLevelCompleted(int level) {
		Appirater.significantEvent(AppActivity.getInstance());
	}

	/**
	 * Returns -1 when the key is absent or the remote map was never loaded. Local values are
	 * Double after syncLocal but Integer after setInt in the same session, and intValue truncates,
	 * so 2.9 gives 2.
	 */
	public int getInt(boolean remote, String key) {
		int value = -1;
		if (!remote) {
			if (localGameData.containsKey(key)) {
				Object valueObject = localGameData.get(key);
				if (valueObject instanceof Double) {
					value = ((Double)localGameData.get(key)).intValue();
				} else {
					value = ((Integer)localGameData.get(key));
				}
			}

		} else {
			if (remoteGameData != null && remoteGameData.containsKey(key)) {
				value = ((Number) remoteGameData.get(key)).intValue();
			}
		}

		return value;
	}
	
	/**
	 * Returns false when the key is absent or the remote map was never loaded.
	 */
	public boolean getBool(boolean remote, String key) {
		boolean value = false;
		if (!remote) {
			if (localGameData.containsKey(key))
				value = (Boolean) localGameData.get(key);
		} else {
			if (remoteGameData != null && remoteGameData.containsKey(key))
				value = (Boolean) remoteGameData.get(key);
		}

		return value;
	}

	/**
	 * Returns an empty string when the key is absent, but null when the key is present with a null
	 * value.
	 */
	public String getString(boolean remote, String key) {
		String value = new String();

		if (!remote) {
			if (localGameData.containsKey(key))
				value = (String) localGameData.get(key);
		} else {
			if (remoteGameData != null && remoteGameData.containsKey(key))
				value = (String) remoteGameData.get(key);
		}

		return value;
	}

	/**
	 * Returns 0 when the key is absent. A local value is a Double after syncLocal or a Long after
	 * setTime; a remote value is expected to be a Long.
	 */
	public long getTime(boolean remote, String key) {
		long value = 0;
		if (!remote) {
			if (localGameData.containsKey(key))
			{
				Object valueObject = localGameData.get(key);
				if (valueObject instanceof Double) {
					value = ((Double)localGameData.get(key)).longValue();
				} else {
					value = (Long) localGameData.get(key);
				}
			}
		} else {
			if (remoteGameData != null && remoteGameData.containsKey(key))
				value = (Long) remoteGameData.get(key);
		}

		return value;
	}

	/**
	 * Local writes stay in memory until saveLocal. Remote writes go both to the mirror and to the
	 * pending map. Either kind is dropped while its map is null, that is, before the matching sync
	 * has filled it.
	 */
	public void setInt(boolean remote, String key, int value) {
		if (!remote) {
			if (localGameData != null)
				localGameData.put(key, value);
		} else {
			if (remoteGameData != null) {
				remoteGameData.put(key, value);
				remoteWriteGameData.put(key, value);
			}
		}
	}
	
	/**
	 * Uses the same local, remote and pending rules as setInt.
	 */
	public void setBool(boolean remote, String key, boolean value) {
		if (!remote) {
			if (localGameData != null)
				localGameData.put(key, value);
		} else {
			if (remoteGameData != null) {
				remoteGameData.put(key, value);
				remoteWriteGameData.put(key, value);
			}
		}
	}

	/**
	 * Uses the same local, remote and pending rules as setInt.
	 */
	public void setString(boolean remote, String key, String string) {
		if (!remote) {
			if (localGameData != null)
				localGameData.put(key, string);
		} else {
			if (remoteGameData != null) {
				remoteGameData.put(key, string);
				remoteWriteGameData.put(key, string);
			}
		}
	}

	/**
	 * Stored as a Long, which getTime reads back directly within the same session.
	 */
	public void setTime(boolean remote, String key, long time) {
		if (!remote) {
			if (localGameData != null)
				localGameData.put(key, time);
		} else {
			if (remoteGameData != null) {
				remoteGameData.put(key, time);
				remoteWriteGameData.put(key, time);
			}
		}
	}

	/**
	 * The remote branch removes the key only from the mirror and the pending writes, so the value
	 * on the server stays.
	 */
	public void removeObject(boolean remote, String key) {
		if (!remote) {
			if (localGameData != null)
				localGameData.remove(key);
		} else {
			if (remoteGameData != null) {
				remoteGameData.remove(key);
				remoteWriteGameData.remove(key);
			}
		}
	}

}
