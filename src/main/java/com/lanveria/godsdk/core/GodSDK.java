/*
 * Loads plug-ins and coordinates them. initSDK reads plug-in class names from the manifest's
 * meta-data, creates each one by reflection and initializes it with the current SDK listener. It
 * then splits each plug-in into account, IAP, share, invite and lifecycle parts and registers them
 * with the matching singletons. Because initSDK clears every registry first, a second call
 * replaces the earlier plug-in set rather than adding to it. The class also handles quit and
 * release across plug-ins, the shared debug logger and the reflective special-method call used by
 * the feature singletons. setSDKListener must come before initSDK, since the listener is handed to
 * each plug-in at load time.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.InvitePluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.lanveria.godsdk.protocol.SharePluginProtocol;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the plug-ins the manifest names (meta-data "godsdk.plugin." + id, the class name) and
 * registers their parts with GodSDKAccount, GodSDKIAP, GodSDKShare, GodSDKInvite and ActivityAgent.
 */
public class GodSDK {

	private static final String TAG = "GodSDK";
	/**
	 * Key prefix; plug-in id 3 is looked up as godsdk.plugin.3.
	 */
	private static final String PLUGIN_KEY = "godsdk.plugin.";
	private static final String CHANNEL_KEY = "godsdk.channel";

	/**
	 * Supplies the plug-in ids to initSDK, which calls hasNext and next once per id.
	 */
	public interface IGodSDKIterator<T> {
		boolean hasNext();

		T next();
	}

	/** Logs while the debug mode is on. */
	public static class Debugger {
		/**
		 * Off by default, so Debugger output stays silent until setDebugMode(true).
		 */
		private boolean mOn;

		public void d(String msg) {
			if (mOn) {
				Log.d(TAG, msg);
			}
		}

		public void e(String msg) {
			if (mOn) {
				Log.e(TAG, msg);
			}
		}
	}

	private static GodSDK sInstance;
	/**
	 * Bound to the main looper when the class loads, so its posts always run on the UI thread.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private final Debugger mDebugger = new Debugger();
	private final List<SDKPluginProtocol> mPlugins = new ArrayList<SDKPluginProtocol>();
	private SDKListener mSDKListener;

	public static synchronized GodSDK getInstance() {
		if (sInstance == null) {
			sInstance = new GodSDK();
		}
		return sInstance;
	}

	public static void runOnMainThread(Runnable runnable) {
		// On the main thread the runnable runs synchronously before this returns; from any other
		// thread it is queued and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			sMainHandler.post(runnable);
		}
	}

	/** The app's channel, meta-data "godsdk.channel" of the manifest; "" when none is named. */
	public static String getChannelSymbol(Context context) {
		Bundle metaData = metaData(context);
		// Bundle.get returns the raw value, so a numeric meta-data value comes back as its text
		// through toString.
		Object channel = metaData == null ? null : metaData.get(CHANNEL_KEY);
		return channel == null ? "" : channel.toString();
	}

	private static Bundle metaData(Context context) {
		try {
			// GET_META_DATA is needed for metaData to be filled. With no meta-data entries,
			// metaData is null and callers treat that as nothing configured.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public void setSDKListener(SDKListener listener) {
		mSDKListener = listener;
	}

	public void setDebugMode(boolean on) {
		mDebugger.mOn = on;
	}

	public Debugger getDebugger() {
		return mDebugger;
	}

	/**
	 * Loads the plug-in of each id the iterator yields that the manifest names; one that can't be
	 * loaded is skipped. Returns whether any plug-in was loaded, as the SDK listener hears.
	 */
	public boolean initSDK(Activity activity, IGodSDKIterator<Integer> ids) {
		// Every registry is emptied first, so plug-ins from an earlier call do not stay alongside
		// the new ones.
		mPlugins.clear();
		GodSDKAccount.getInstance().clearPlugins();
		GodSDKIAP.getInstance().clearPlugins();
		GodSDKShare.getInstance().clearPlugins();
		GodSDKInvite.getInstance().clearPlugins();
		ActivityAgent.clearListeners();
		Bundle metaData = metaData(activity);
		while (ids.hasNext()) {
			Integer id = ids.next();
			// Ids with no manifest entry are skipped without a log line.
			Object className = metaData == null ? null : metaData.get(PLUGIN_KEY + id);
			if (className == null) {
				continue;
			}
			try {
				// Needs a public no-argument constructor. A missing class, a class of the wrong
				// type or a failing init is caught below as Throwable.
				SDKPluginProtocol plugin = (SDKPluginProtocol) Class.forName(className.toString()).newInstance();
				// Each plug-in gets a fresh, empty parameter map and whatever listener is set at
				// this moment.
				plugin.initSDK(activity, new HashMap<String, String>(), mSDKListener);
				// register runs before the plug-in is added to mPlugins. A plug-in whose
				// registration throws is therefore not kept for quit or release, but any
				// registries it had already joined keep its earlier parts.
				register(plugin);
				mPlugins.add(plugin);
				mDebugger.d("loaded plug-in " + id + ": " + className);
			} catch (Throwable t) {
				mDebugger.e("plug-in " + id + " (" + className + ") skipped: " + t);
			}
		}
		// Success means at least one plug-in loaded. For example, three ids of which one names a
		// bad class still report onInitSuccess.
		boolean loaded = !mPlugins.isEmpty();
		if (mSDKListener != null) {
			if (loaded) {
				mSDKListener.onInitSuccess(status(0, "init success"));
			} else {
				mSDKListener.onInitFailed(status(1, "no plug-in loaded"));
			}
		}
		return loaded;
	}

	private static void register(SDKPluginProtocol plugin) throws Exception {
		Object account = plugin.getPluginByType(PluginType.ACCOUNT);
		if (account instanceof AccountPluginProtocol) {
			GodSDKAccount.getInstance().addPlugin((AccountPluginProtocol) account);
		}
		Object iap = plugin.getPluginByType(PluginType.IAP);
		if (iap instanceof IAPPluginProtocol) {
			GodSDKIAP.getInstance().addPlugin((IAPPluginProtocol) iap);
		}
		Object share = plugin.getPluginByType(PluginType.SHARE);
		if (share instanceof SharePluginProtocol) {
			GodSDKShare.getInstance().addPlugin((SharePluginProtocol) share);
		}
		Object invite = plugin.getPluginByType(PluginType.INVITE);
		if (invite instanceof InvitePluginProtocol) {
			GodSDKInvite.getInstance().addPlugin((InvitePluginProtocol) invite);
		}
		ActivityLifeCycleListener lifeCycle = plugin.getActivityLifeCycleListener();
		if (lifeCycle != null) {
			ActivityAgent.addListener(lifeCycle);
		}
	}

	/** Whether a loaded plug-in wants its own quit flow. */
	public boolean isQuitRequired() {
		for (SDKPluginProtocol plugin : mPlugins) {
			if (plugin.isQuitRequired()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hands the quit to the first plug-in that wants its own flow; with none, the game may quit
	 * at once.
	 */
	public void quit(Activity activity) {
		// Only the first plug-in that wants its own flow gets quit. The listener is handed to it,
		// and onQuitSuccess is not sent from here in that case.
		for (SDKPluginProtocol plugin : mPlugins) {
			if (plugin.isQuitRequired()) {
				plugin.quit(activity, mSDKListener);
				return;
			}
		}
		if (mSDKListener != null) {
			mSDKListener.onQuitSuccess(status(0, "quit"));
		}
	}

	public void release(Activity activity) {
		for (SDKPluginProtocol plugin : mPlugins) {
			plugin.release(activity);
		}
	}

	/**
	 * Main and sub status always get the same code, and extras stay null.
	 */
	static CallbackStatus status(int code, String msg) {
		CallbackStatus status = CallbackStatus.obtain();
		status.setMainStatus(code);
		status.setSubStatus(code);
		status.setMsg(msg);
		return status;
	}

	/** A plug-in's special method: its public method (Map, SpecialMethodListener) of that name. */
	static Method findSpecialMethod(Object plugin, String name) {
		if (plugin == null || name == null) {
			return null;
		}
		try {
			// getMethod finds only public methods, inherited ones included, whose parameters are
			// exactly (Map, SpecialMethodListener).
			return plugin.getClass().getMethod(name, Map.class, SpecialMethodListener.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Calls a plug-in's special method. A Map it returns reaches onCallSuccess as the status's
	 * extras; a method the plug-in doesn't have, or one that throws, answers onCallFailed.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static void callSpecialMethod(Object plugin, String name, Map params, SpecialMethodListener listener) {
		Method method = findSpecialMethod(plugin, name);
		// The failure map always names the method, so a listener can tell which call failed.
		Map<String, Object> failure = new HashMap<String, Object>();
		failure.put("method", name);
		if (method == null) {
			if (listener != null) {
				// 30100 marks both a missing method and a failed call; 30000 marks success.
				listener.onCallFailed(status(30100, "no special method " + name), failure);
			}
			return;
		}
		try {
			// A method that returns null or something other than a Map gets no callback from here.
			// It keeps the listener it was passed and can answer through that.
			Object result = method.invoke(plugin, params, listener);
			if (result instanceof Map && listener != null) {
				CallbackStatus status = status(30000, name + " success");
				status.setExtras((Map<String, Object>) result);
				listener.onCallSuccess(status, (Map) result);
			}
		} catch (Exception e) {
			getInstance().getDebugger().e("special method " + name + " failed: " + e);
			if (listener != null) {
				listener.onCallFailed(status(30100, e.toString()), failure);
			}
		}
	}
}
