/*
 * Acts as the entry plugin for the Sysato channel. getPluginByType hands out either this object or
 * one of the three plugin objects built with it. getActivityLifeCycleListener exposes a listener
 * that relays Activity lifecycle events to SysatoUtils. initSDK reports success without reading
 * its arguments or calling its listener, and quit and release do nothing.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.sysato.game.sdk.SysatoUtils;

import java.util.Map;

/**
 * One account, IAP and share instance are created per SysatoSDK. getPluginByType returns those
 * same instances every time, so listeners stored in them persist across calls.
 */
public class SysatoSDK implements SDKPluginProtocol {

	
	private SysatoAccountSDK mSysatoAccount = new SysatoAccountSDK();
	private SysatoIAPSDK mSysatoIAP = new SysatoIAPSDK();
	private SysatoShareSDK mSysatoShare = new SysatoShareSDK();

	public SysatoSDK() {
	}

	@Override
	public ActivityLifeCycleListener getActivityLifeCycleListener() {
		return mLifeCycleListener;
	}

	/**
	 * Initialised when the object is constructed, even though it is declared below its getter, so
	 * every call returns this same listener.
	 */
	private ActivityLifeCycleListener mLifeCycleListener = new ActivityLifeCycleListener() {

		@Override
		public void onNewIntent(Activity activity, Intent intent) {
		}

		@Override
		public void onActivityResult(Activity activity, int requestCode,
				int resultCode, Intent data) {
		}

		// Only create, start, resume, pause, stop and destroy are forwarded to SysatoUtils.
		// onNewIntent, onActivityResult and onRestart do nothing.
		@Override
		public void onCreate(Activity activity) {
			SysatoUtils.onCreate(activity);
		}

		@Override
		public void onDestroy(Activity activity) {
			SysatoUtils.onDestroy(activity);
		}

		@Override
		public void onPause(Activity activity) {
			SysatoUtils.onPause(activity);
		}

		@Override
		public void onRestart(Activity activity) {
		}

		@Override
		public void onResume(Activity activity) {
			SysatoUtils.onResume(activity);
		}

		@Override
		public void onStart(Activity activity) {
			SysatoUtils.onStart(activity);
		}

		@Override
		public void onStop(Activity activity) {
			SysatoUtils.onStop(activity);
		}

	};

	@Override
	public Object getPluginByType(PluginType type) throws Exception {

		// Stays null for any PluginType without a case, so callers get null rather than an
		// exception for an unsupported type.
		Object plugin = null;
		switch (type) {
		case SDK:
			plugin = this;
			break;
		case ACCOUNT:
			plugin = mSysatoAccount;
			break;
		case SHARE:
			plugin = mSysatoShare;
			break;
		case IAP:
			plugin = mSysatoIAP;
			break;
		default:
			break;
		}
		return plugin;
	}

	@Override
	public boolean initSDK(Activity activity, Map<String, String> params,
			SDKListener listener) {
		return true;
	}

	@Override
	public boolean isQuitRequired() {
		return false;
	}

	@Override
	public void quit(Activity activity, SDKListener listener) {
	}

	@Override
	public void release(Activity activity) {
	}

}
