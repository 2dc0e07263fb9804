/*
 * Records the name of the last lifecycle step reported in one static string that starts as none.
 * Each call overwrites it, and the order of calls is not checked.
 */
package com.sysato.game.sdk.lifecycle;

/**
 * Follows the game activity's lifecycle: the last step it went through.
 */
public class LifecycleHelper {

	private static String sState = "none";

	public static String getState() {
		return sState;
	}

	public static void onCreate() {
		sState = "created";
	}

	public static void onStart() {
		sState = "started";
	}

	public static void onResume() {
		sState = "resumed";
	}

	public static void onPause() {
		sState = "paused";
	}

	public static void onStop() {
		sState = "stopped";
	}

	public static void onDestroy() {
		sState = "destroyed";
	}
}
