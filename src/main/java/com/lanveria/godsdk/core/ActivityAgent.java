/*
 * Keeps one static list of lifecycle listeners, which GodSDK.initSDK clears and refills while
 * loading plug-ins. Each activity lifecycle call is fanned out to all of them in the order they
 * were added. Changes to the list and the snapshot are synchronized on the class, and each
 * dispatch loops over an array copy. A listener added or cleared during a dispatch therefore does
 * not disturb the loop in progress. Plug-ins see lifecycle events only when the game activity
 * calls these statics from its own callbacks.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the game activity's lifecycle to each loaded plug-in's lifecycle listener.
 */
public class ActivityAgent {

	private static final List<ActivityLifeCycleListener> sListeners = new ArrayList<ActivityLifeCycleListener>();

	static synchronized void clearListeners() {
		sListeners.clear();
	}

	static synchronized void addListener(ActivityLifeCycleListener listener) {
		sListeners.add(listener);
	}

	/**
	 * The copy is taken under the lock. The dispatch methods are not synchronized, so listeners
	 * run without holding it.
	 */
	private static synchronized ActivityLifeCycleListener[] listeners() {
		return sListeners.toArray(new ActivityLifeCycleListener[0]);
	}

	public static void onCreate(Activity activity) {
		// An exception from one listener ends the loop, so the listeners after it miss that event.
		for (ActivityLifeCycleListener listener : listeners()) {
			listener.onCreate(activity);
		}
	}

	public static void onStart(Activity activity) {
		for (ActivityLifeCycleListener listener : listeners()) {
			listener.onStart(activity);
		}
	}

	public static void onRestart(Activity activity) {
		for (ActivityLifeCycleListener listener : listeners()) {
			listener.onRestart(activity);
		}
	}

	public static void onResume(Activity activity) {
		for (ActivityLifeCycleListener listener : listeners()) {
			listener.onResume(activity);
		}
	}

	public static void onPause(Activity activity) {
		for (ActivityLifeCycleListener listener : listeners()) {
			listener.onPause(activity);
		}
	}

	public static void onStop(Activity activity) {
		for (ActivityLifeCycleListener listener : listeners()) {
			listener.onStop(activity);
		}
	}

	public static void onDestroy(Activity activity) {
		for (ActivityLifeCycleListener listener : listeners()) {
			listener.onDestroy(activity);
		}
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		for (ActivityLifeCycleListener listener : listeners()) {
			listener.onNewIntent(activity, intent);
		}
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (ActivityLifeCycleListener listener : listeners()) {
			listener.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
}
