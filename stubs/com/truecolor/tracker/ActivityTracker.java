/*
 * Stand-in for the game platform's activity tracker: it only logs what it is told.
 */
package com.truecolor.tracker;

import android.app.Activity;
import android.util.Log;

public class ActivityTracker {

	public static void onResume(Activity activity) {
		Log.d("ActivityTracker", "resume " + activity.getLocalClassName());
	}

	public static void onPause(Activity activity) {
		Log.d("ActivityTracker", "pause " + activity.getLocalClassName());
	}
}
