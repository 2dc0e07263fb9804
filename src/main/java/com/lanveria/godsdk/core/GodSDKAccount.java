/*
 * Registry of account plug-ins, keyed by the tag each one reports from getLoginTag. GodSDK.initSDK
 * fills it, and it routes login, logout and account switching to a single plug-in. A LinkedHashMap
 * keeps load order, so the default tag belongs to the first plug-in loaded and every loop over
 * plug-ins visits them in that order. The single AccountListener is handed to every plug-in call,
 * so it should be set before any request.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Sign-in through the account plug-ins, each found by its login tag. A tag that no plug-in serves
 * answers the listener's failure.
 */
public class GodSDKAccount {

	private static GodSDKAccount sInstance;

	/**
	 * A second plug-in that reports the same tag replaces the first under that key but keeps the
	 * first one's position in the order.
	 */
	private final Map<String, AccountPluginProtocol> mPlugins = new LinkedHashMap<String, AccountPluginProtocol>();
	private AccountListener mAccountListener;

	public static synchronized GodSDKAccount getInstance() {
		if (sInstance == null) {
			sInstance = new GodSDKAccount();
		}
		return sInstance;
	}

	void clearPlugins() {
		mPlugins.clear();
	}

	void addPlugin(AccountPluginProtocol plugin) {
		mPlugins.put(plugin.getLoginTag(), plugin);
	}

	public void setAccountListener(AccountListener listener) {
		mAccountListener = listener;
	}

	public void setDebugMode(boolean on) {
		GodSDK.getInstance().setDebugMode(on);
	}

	public Set<String> getSupportLoginTags() {
		// Returns the live key view, so it changes when initSDK reloads plug-ins, and removing a
		// tag from it removes that plug-in.
		return mPlugins.keySet();
	}

	/** The first loaded plug-in's tag, or null with none. */
	public String getDefaultLoginTag() {
		return mPlugins.isEmpty() ? null : mPlugins.keySet().iterator().next();
	}

	public void requestLogin(Activity activity, String loginTag) {
		AccountPluginProtocol plugin = mPlugins.get(loginTag);
		if (plugin == null) {
			if (mAccountListener != null) {
				// 10100 is the login failure code and is also used below for a refused switch;
				// logout uses 10300.
				mAccountListener.onLoginFailed(GodSDK.status(10100, "no plug-in for login tag " + loginTag), loginTag);
			}
			// With a null listener and no plug-in, the request is dropped without any callback.
			return;
		}
		plugin.login(activity, mAccountListener);
	}

	public void requestLogout(Activity activity, String loginTag) {
		AccountPluginProtocol plugin = mPlugins.get(loginTag);
		if (plugin == null) {
			if (mAccountListener != null) {
				mAccountListener.onLogoutFailed(GodSDK.status(10300, "no plug-in for login tag " + loginTag), loginTag);
			}
			return;
		}
		plugin.logout(activity, mAccountListener);
	}

	public void requestSwitchAccount(Activity activity, String loginTag) {
		AccountPluginProtocol plugin = mPlugins.get(loginTag);
		// A plug-in that exists but reports no switch support is refused the same way as a missing
		// one.
		if (plugin == null || !plugin.isSupportSwitchAccount()) {
			if (mAccountListener != null) {
				mAccountListener.onSwitchAccountFailed(GodSDK.status(10100, "no switch for login tag " + loginTag), loginTag);
			}
			return;
		}
		plugin.switchAccount(activity, mAccountListener);
	}

	/** Whether any loaded plug-in can log out. */
	public boolean isSupportLogout() {
		// True if any plug-in supports logout, even if it is not the one a later requestLogout
		// targets.
		for (AccountPluginProtocol plugin : mPlugins.values()) {
			if (plugin.isSupportLogout()) {
				return true;
			}
		}
		return false;
	}

	public boolean isSupportSwitchAccount(String loginTag) {
		AccountPluginProtocol plugin = mPlugins.get(loginTag);
		return plugin != null && plugin.isSupportSwitchAccount();
	}

	public String getUserId(Activity activity, String loginTag) {
		AccountPluginProtocol plugin = mPlugins.get(loginTag);
		// null for an unknown tag; otherwise whatever the plug-in returns.
		return plugin == null ? null : plugin.getUserID(activity);
	}

	public boolean isFloatViewRequired() {
		for (AccountPluginProtocol plugin : mPlugins.values()) {
			if (plugin.isFloatViewRequired()) {
				return true;
			}
		}
		return false;
	}

	public void showFloatView(Activity activity) {
		for (AccountPluginProtocol plugin : mPlugins.values()) {
			// Only plug-ins that ask for a float view are shown or hidden, and each is asked again
			// at call time.
			if (plugin.isFloatViewRequired()) {
				plugin.showFloatView(activity);
			}
		}
	}

	public void hideFloatView(Activity activity) {
		for (AccountPluginProtocol plugin : mPlugins.values()) {
			if (plugin.isFloatViewRequired()) {
				plugin.hideFloatView(activity);
			}
		}
	}

	/** The plug-in's getLoginExtraInfos(Activity); empty when it has none. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getLoginExtraInfos(Activity activity, String loginTag) {
		AccountPluginProtocol plugin = mPlugins.get(loginTag);
		if (plugin != null) {
			try {
				// Only a public method with exactly one Activity parameter matches. A missing
				// method, or one that throws, is logged and gives the empty map below.
				Method method = plugin.getClass().getMethod("getLoginExtraInfos", Activity.class);
				return (Map<String, Object>) method.invoke(plugin, activity);
			} catch (Exception e) {
				GodSDK.getInstance().getDebugger().e("getLoginExtraInfos " + loginTag + ": " + e);
			}
		}
		return new HashMap<String, Object>();
	}

	@SuppressWarnings("rawtypes")
	public void callSpecialMethod(String loginTag, String method, Map params, SpecialMethodListener listener) {
		// A tag with no plug-in passes null, which callSpecialMethod answers with onCallFailed.
		GodSDK.callSpecialMethod(mPlugins.get(loginTag), method, params, listener);
	}

	/** Calls the special method on the first account plug-in that has it. */
	@SuppressWarnings("rawtypes")
	public void callSpecialMethod(String method, Map params, SpecialMethodListener listener) {
		Object target = null;
		for (AccountPluginProtocol plugin : mPlugins.values()) {
			// Plug-ins are tried in load order. When none has the method, target stays null and
			// the call fails the same way as an unknown tag.
			if (GodSDK.findSpecialMethod(plugin, method) != null) {
				target = plugin;
				break;
			}
		}
		GodSDK.callSpecialMethod(target, method, params, listener);
	}
}
