// Stand-in for Appirater; not the real library. It counts significant events in its own
// SharedPreferences; the store's rating prompt is not rebuilt.
package com.sbstrm.appirater;

import android.content.Context;
import android.content.SharedPreferences;

public class Appirater {
	public static void significantEvent(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("appirater", Context.MODE_PRIVATE);
		preferences.edit().putInt("significant_events", preferences.getInt("significant_events", 0) + 1).commit();
	}
}
