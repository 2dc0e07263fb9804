/*
 * Contract for a share plug-in keyed by getShareChannel. Besides share, it offers authorize and
 * the friend calls through the same ShareListener, and getUserInfo also returns a map directly.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.ShareListener;

import java.util.Map;

public interface SharePluginProtocol {

	String getShareChannel();

	void share(Activity activity, String orderInfo, ShareListener listener);

	void authorize(Activity activity, String orderInfo, ShareListener listener);

	void followFriend(Activity activity, String orderInfo, ShareListener listener);

	void listFriend(Activity activity, String orderInfo, ShareListener listener);

	Map<String, Object> getUserInfo(Activity activity, String orderInfo, ShareListener listener);
}
