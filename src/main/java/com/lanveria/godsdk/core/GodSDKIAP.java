/*
 * Routes pay requests to pay plug-ins kept in one process-wide map keyed by each plug-in's pmode.
 * The package-private clearPlugins and addPlugin fill that map, and they must run before
 * requestPay or the special-method calls can find a plug-in; until then every pmode fails. The
 * single IAPListener set here is handed to whichever plug-in pays.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay through the pay plug-ins, each found by its pmode. A pmode that no plug-in serves answers
 * the listener's failure.
 */
public class GodSDKIAP {

	private static GodSDKIAP sInstance;

	/**
	 * Insertion order is kept, so getSupportingPmodes lists pmodes in the order they were added; a
	 * repeated pmode replaces the earlier plug-in.
	 */
	private final Map<String, IAPPluginProtocol> mPlugins = new LinkedHashMap<String, IAPPluginProtocol>();
	private IAPListener mIAPListener;

	public static synchronized GodSDKIAP getInstance() {
		if (sInstance == null) {
			sInstance = new GodSDKIAP();
		}
		return sInstance;
	}

	void clearPlugins() {
		mPlugins.clear();
	}

	void addPlugin(IAPPluginProtocol plugin) {
		mPlugins.put(plugin.getPmode(), plugin);
	}

	public void setIAPListener(IAPListener listener) {
		mIAPListener = listener;
	}

	public void setDebugMode(boolean on) {
		GodSDK.getInstance().setDebugMode(on);
	}

	public Set<String> getSupportingPmodes() {
		// A live view of the map's keys, not a copy, so later adds and clears show through it.
		return mPlugins.keySet();
	}

	public void requestPay(Activity activity, String pmode, String payParams) {
		IAPPluginProtocol plugin = mPlugins.get(pmode);
		if (plugin == null) {
			// With no listener set, an unknown pmode is dropped silently.
			if (mIAPListener != null) {
				mIAPListener.onPayFailed(GodSDK.status(20100, "no plug-in for pmode " + pmode), pmode);
			}
			return;
		}
		plugin.pay(activity, payParams, mIAPListener);
	}

	/** Pays with the pmode that the params' JSON names under "pmode". */
	public void requestPay(Activity activity, String payParams) {
		String pmode = null;
		try {
			// A missing "pmode" key or params that fail to parse leave pmode null, and that null
			// is then looked up like any other pmode.
			pmode = new JSONObject(payParams).optString("pmode", null);
		} catch (JSONException e) {
			GodSDK.getInstance().getDebugger().e("pay params are no JSON: " + payParams);
		}
		requestPay(activity, pmode, payParams);
	}

	public boolean isSupportMethod(String pmode, String method) {
		return GodSDK.findSpecialMethod(mPlugins.get(pmode), method) != null;
	}

	@SuppressWarnings("rawtypes")
	public void callSpecialMethod(String pmode, String method, Map params, SpecialMethodListener listener) {
		GodSDK.callSpecialMethod(mPlugins.get(pmode), method, params, listener);
	}
}
