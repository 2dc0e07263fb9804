/*
 * Routes shares through one process-wide map from share channel to plug-in. The package-private
 * clearPlugins and addPlugin fill it before share can find anything.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.protocol.SharePluginProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Share through the share plug-ins, each found by its channel. A channel that no plug-in serves
 * answers the listener's error.
 */
public class GodSDKShare {

	private static GodSDKShare sInstance;

	private final Map<String, SharePluginProtocol> mPlugins = new HashMap<String, SharePluginProtocol>();
	private ShareListener mShareListener;

	public static synchronized GodSDKShare getInstance() {
		if (sInstance == null) {
			sInstance = new GodSDKShare();
		}
		return sInstance;
	}

	void clearPlugins() {
		mPlugins.clear();
	}

	void addPlugin(SharePluginProtocol plugin) {
		// Keyed by getShareChannel, so a later plug-in with the same channel replaces the earlier
		// one.
		mPlugins.put(plugin.getShareChannel(), plugin);
	}

	public void setShareListener(ShareListener listener) {
		mShareListener = listener;
	}

	public void share(Activity activity, String shareInfo, String channel) {
		SharePluginProtocol plugin = mPlugins.get(channel);
		if (plugin == null) {
			if (mShareListener != null) {
				// Status 70200 is the same code the invite router uses for an unknown channel; 0
				// is passed as onError's third argument. With no listener set, nothing is
				// reported.
				mShareListener.onError(GodSDK.status(70200, "no plug-in for channel " + channel), channel, 0);
			}
			return;
		}
		plugin.share(activity, shareInfo, mShareListener);
	}
}
