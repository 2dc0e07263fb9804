/*
 * Contract for an invite plug-in, which GodSDKInvite keys by getInviteChannel.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.InviteListener;

public interface InvitePluginProtocol {

	String getInviteChannel();

	void invite(Activity activity, String orderInfo, InviteListener listener);
}
