/*
 * Routes invites through one process-wide map from invite channel to plug-in. The package-private
 * clearPlugins and addPlugin fill it, and invite can only find a plug-in after they have run.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.InviteListener;
import com.lanveria.godsdk.protocol.InvitePluginProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Invites through the invite plug-ins, each found by its channel. A channel that no plug-in
 * serves answers the listener's error.
 */
public class GodSDKInvite {

	private static GodSDKInvite sInstance;

	/**
	 * Keyed by getInviteChannel, so a later plug-in with the same channel replaces the earlier
	 * one.
	 */
	private final Map<String, InvitePluginProtocol> mPlugins = new HashMap<String, InvitePluginProtocol>();
	private InviteListener mInviteListener;

	public static synchronized GodSDKInvite getInstance() {
		if (sInstance == null) {
			sInstance = new GodSDKInvite();
		}
		return sInstance;
	}

	void clearPlugins() {
		mPlugins.clear();
	}

	void addPlugin(InvitePluginProtocol plugin) {
		mPlugins.put(plugin.getInviteChannel(), plugin);
	}

	public void setInviteListener(InviteListener listener) {
		mInviteListener = listener;
	}

	public void invite(Activity activity, String inviteInfo, String channel) {
		InvitePluginProtocol plugin = mPlugins.get(channel);
		if (plugin == null) {
			// With no listener set, an unknown channel is dropped silently; otherwise the error
			// carries status 70200.
			if (mInviteListener != null) {
				mInviteListener.onError(GodSDK.status(70200, "no plug-in for channel " + channel), channel);
			}
			return;
		}
		// The listener passed is whichever was set last, and it may still be null.
		plugin.invite(activity, inviteInfo, mInviteListener);
	}
}
