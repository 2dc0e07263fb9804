/*
 * Stand-in for the godsdk plug-in of Facebook (login tag, share channel and invite channel
 * "facebook"). Facebook's service is not here: the sign-in lets the player in at once, and shares
 * and invites complete.
 */
package com.facebook.godsdk;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.InviteListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.PluginType;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.lanveria.godsdk.protocol.InvitePluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.lanveria.godsdk.protocol.SharePluginProtocol;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSDK implements SDKPluginProtocol, AccountPluginProtocol, SharePluginProtocol, InvitePluginProtocol {

	private static final String TAG = "facebook";

	private String mUserId;
	private String mLoginInfo;

	private static CallbackStatus status(int code, String msg) {
		CallbackStatus status = CallbackStatus.obtain();
		status.setMainStatus(code);
		status.setSubStatus(code);
		status.setMsg(msg);
		return status;
	}

	@Override
	public boolean initSDK(Activity activity, Map<String, String> params, SDKListener listener) {
		return true;
	}

	@Override
	public Object getPluginByType(PluginType type) {
		return type == PluginType.IAP ? null : this;
	}

	@Override
	public ActivityLifeCycleListener getActivityLifeCycleListener() {
		return null;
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

	@Override
	public String getLoginTag() {
		return TAG;
	}

	@Override
	public void login(Activity activity, final AccountListener listener) {
		mUserId = "fb" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		try {
			mLoginInfo = new JSONObject().put("userId", mUserId).put("accessToken", UUID.randomUUID().toString()).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		GodSDK.runOnMainThread(new Runnable() {
			public void run() {
				listener.onLoginSuccess(status(10000, "facebook login success."), TAG);
			}
		});
	}

	@Override
	public void logout(Activity activity, final AccountListener listener) {
		final boolean signedIn = mUserId != null;
		mUserId = null;
		mLoginInfo = null;
		GodSDK.runOnMainThread(new Runnable() {
			public void run() {
				if (signedIn) {
					listener.onLogoutSuccess(status(10200, "facebook logout success."), TAG);
				} else {
					listener.onLogoutFailed(status(10300, "facebook logout failed."), TAG);
				}
			}
		});
	}

	/** Special method: the signed-in player's loginInfo (userId, accessToken). */
	public Map<String, Object> getLoginExtraInfos(Map<String, Object> params, SpecialMethodListener listener) {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("loginInfo", mLoginInfo);
		return info;
	}

	@Override
	public void switchAccount(Activity activity, AccountListener listener) {
	}

	@Override
	public boolean isLogined(Activity activity) {
		return mUserId != null;
	}

	@Override
	public String getUserID(Activity activity) {
		return mUserId;
	}

	@Override
	public boolean isSupportLogout() {
		return true;
	}

	@Override
	public boolean isSupportSwitchAccount() {
		return false;
	}

	@Override
	public boolean isFloatViewRequired() {
		return false;
	}

	@Override
	public void showFloatView(Activity activity) {
	}

	@Override
	public void hideFloatView(Activity activity) {
	}

	@Override
	public String getShareChannel() {
		return TAG;
	}

	@Override
	public void share(Activity activity, String orderInfo, final ShareListener listener) {
		GodSDK.runOnMainThread(new Runnable() {
			public void run() {
				listener.onComplete(status(70000, "facebook share success."), TAG, 0);
			}
		});
	}

	@Override
	public void authorize(Activity activity, String orderInfo, ShareListener listener) {
	}

	@Override
	public void followFriend(Activity activity, String orderInfo, ShareListener listener) {
	}

	@Override
	public void listFriend(Activity activity, String orderInfo, ShareListener listener) {
	}

	@Override
	public Map<String, Object> getUserInfo(Activity activity, String orderInfo, ShareListener listener) {
		return null;
	}

	@Override
	public String getInviteChannel() {
		return TAG;
	}

	@Override
	public void invite(Activity activity, String orderInfo, final InviteListener listener) {
		GodSDK.runOnMainThread(new Runnable() {
			public void run() {
				listener.onComplete(status(70000, "facebook invite success."), TAG);
			}
		});
	}
}
