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
		return mLifeStyle;
	}

	private ActivityLifeCycleListener mLifeStyle = new ActivityLifeCycleListener() {

		@Override
		public void onNewIntent(Activity paramActivity, Intent paramIntent) {
		}

		@Override
		public void onActivityResult(Activity paramActivity, int requestCode,
				int resultCode, Intent paramIntent) {
		}

		// Only create, start, resume, pause, stop and destroy are forwarded to SysatoUtils.
		// onNewIntent, onActivityResult and onRestart do nothing.
		@Override
		public void onCreate(Activity paramActivity) {
			SysatoUtils.onCreate(paramActivity);
		}

		@Override
		public void onDestroy(Activity paramActivity) {
			SysatoUtils.onDestroy(paramActivity);
		}

		@Override
		public void onPause(Activity paramActivity) {
			SysatoUtils.onPause(paramActivity);
		}

		@Override
		public void onRestart(Activity paramActivity) {
		}

		@Override
		public void onResume(Activity paramActivity) {
			SysatoUtils.onResume(paramActivity);
		}

		@Override
		public void onStart(Activity paramActivity) {
			SysatoUtils.onStart(paramActivity);
		}

		@Override
		public void onStop(Activity paramActivity) {
			SysatoUtils.onStop(paramActivity);
		}

	};

	@Override
	public Object getPluginByType(PluginType type) throws Exception {

		Object mIns = null;
		switch (type) {
		case SDK:
			mIns = this;
			break;
		case ACCOUNT:
			mIns = mSysatoAccount;
			break;
		case SHARE:
			mIns = mSysatoShare;
			break;
		case IAP:
			mIns = mSysatoIAP;
			break;
		// Any unlisted plugin type yields null rather than an exception.
		default:
			break;
		}
		return mIns;
	}

	@Override
	public boolean initSDK(Activity activity, Map<String, String> paramMap,
			SDKListener paramSDKListener) {
		// Always reports success without reading the parameters or calling the listener.
		return true;
	}

	@Override
	public boolean isQuitRequired() {
		return false;
	}

	@Override
	public void quit(Activity activity, SDKListener paramSDKListener) {
	}

	@Override
	public void release(Activity paramActivity) {
	}

}
