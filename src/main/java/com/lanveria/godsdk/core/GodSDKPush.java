/*
 * Singleton that stores a PushListener and forwards setDebugMode to the shared GodSDK instance.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.PushListener;

/**
 * Push: no push plug-in is part of this game, so turning push on is only logged.
 */
public class GodSDKPush {

	private static GodSDKPush sInstance;

	private PushListener mPushListener;

	/**
	 * Created lazily on the first call; the method is synchronized so two threads cannot each
	 * create an instance.
	 */
	public static synchronized GodSDKPush getInstance() {
		if (sInstance == null) {
			sInstance = new GodSDKPush();
		}
		return sInstance;
	}

	public void setPushListener(PushListener listener) {
		mPushListener = listener;
	}

	public void setDebugMode(boolean on) {
		// GodSDKIAP.setDebugMode makes the same call, so both set one shared GodSDK setting.
		GodSDK.getInstance().setDebugMode(on);
	}

	public void turnOnPush(Activity activity) {
		GodSDK.getInstance().getDebugger().d("push on");
	}
}
