package com.ralnenex.threeshapes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game's activity. It builds FirebaseJ and hands its activity results on to it, which the
 * Facebook login callbacks need.
 */
public class AppActivity extends Activity {
	private static AppActivity instance = null;

	public static AppActivity getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		new FirebaseJ();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FirebaseJ.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
