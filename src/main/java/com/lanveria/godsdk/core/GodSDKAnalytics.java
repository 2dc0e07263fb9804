/*
 * Holds analytics settings in a lazily created singleton, and can chain a logging handler in front
 * of the process's default uncaught-exception handler.
 */
package com.lanveria.godsdk.core;

import android.content.Context;

/**
 * Analytics settings: the gap after which a return counts as a new session, and whether uncaught
 * exceptions are logged before the default handler sees them.
 */
public class GodSDKAnalytics {

	private static GodSDKAnalytics sInstance;

	/**
	 * Milliseconds; 0 until setSessionContinueMillis is called.
	 */
	private long mSessionContinueMillis;

	public static synchronized GodSDKAnalytics getInstance() {
		if (sInstance == null) {
			sInstance = new GodSDKAnalytics();
		}
		return sInstance;
	}

	public void setDebugMode(boolean on) {
		GodSDK.getInstance().setDebugMode(on);
	}

	public void setSessionContinueMillis(long millis) {
		mSessionContinueMillis = millis;
	}

	public void setCatchUncaughtExceptions(Context context, boolean catchThem) {
		// Passing false returns at once and does not remove a handler that an earlier true call
		// installed.
		if (!catchThem) {
			return;
		}
		// The earlier handler is captured so a crash still reaches it after logging. Calling this
		// twice with true chains two logging handlers.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable error) {
				// Logging goes through the Debugger, so nothing is printed unless debug mode is
				// on.
				GodSDK.getInstance().getDebugger().e("uncaught exception in " + thread.getName() + ": " + error);
				if (previous != null) {
					previous.uncaughtException(thread, error);
				}
			}
		});
	}
}
