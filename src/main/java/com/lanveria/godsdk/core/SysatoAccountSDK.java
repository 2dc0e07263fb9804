/*
 * Adapts the SysatoUtils login, logout and password-change calls to AccountPluginProtocol. Each
 * SysatoUtils callback first updates the shared usrID and userInfo fields. It then passes a status
 * code to responseAccountToGame, which builds a CallbackStatus inside a runnable given to
 * GodSDK.runOnMainThread and routes it to the stored AccountListener. changePassword follows the
 * same pattern through responseSpecialMethod and the SpecialMethodListener. isLogined and
 * getLoginExtraInfos only read what the callbacks last wrote.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.sysato.game.sdk.OnLoginListener;
import com.sysato.game.sdk.OnLogoutListener;
import com.sysato.game.sdk.OnModifyPasswordListener;
import com.sysato.game.sdk.SysatoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SysatoAccountSDK implements AccountPluginProtocol {
	private static final String LOGIN_TAG = "sysato";

	private AccountListener mAccountListener;
	private SpecialMethodListener mSpecialListener;

	/**
	 * JSON text with userId, timestamp and sign from the last successful login. It is null until
	 * the first login callback and is set to empty by a failed login or a successful logout.
	 */
	private String userInfo;

	/**
	 * isLogined tests this field. It is null before any login and empty after a failed login or a
	 * successful logout, and TextUtils.isEmpty treats both as logged out.
	 */
	private String usrID;

	public SysatoAccountSDK() {
	}

	@Override
	public String getLoginTag() {
		return LOGIN_TAG;
	}

	@Override
	public String getUserID(Activity activity) {
		return usrID;
	}

	@Override
	public void hideFloatView(Activity activity) {
	}

	@Override
	public boolean isFloatViewRequired() {
		return false;
	}

	@Override
	public boolean isLogined(Activity activity) {
		return !TextUtils.isEmpty(usrID);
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
	public void login(Activity activity, AccountListener listener) {
		// The listener is taken only while the field is still null. Once a non-null listener is
		// stored, listeners passed to later login or logout calls are ignored.
		if (mAccountListener == null) {
			mAccountListener = listener;
		}
		SysatoUtils.login(activity, new OnLoginListener() {

			@Override
			public void onLoginSuccess(String userId, long timestamp, String sign) {
				try {
					// On JSONException only the stack trace is printed and no response is sent to
					// the game.
					JSONObject userJson = new JSONObject();
					usrID = userId;
					userJson.put("userId", userId);
					userJson.put("timestamp", timestamp);
					userJson.put("sign", sign);
					userInfo = userJson.toString();
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("loginInfo", userInfo);
					// Status 10000 selects onLoginSuccess. The extras carry the same loginInfo
					// string that getLoginExtraInfos returns later.
					responseAccountToGame(10000, 10000, "SysatoAccountSDK login success.", m);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onLoginFailed() {
				userInfo = "";
				usrID = "";
				responseAccountToGame(10100, 10100, "SysatoAccountSDK login failed.", null);
			}
		});
	}

	@Override
	public void logout(Activity activity, AccountListener listener) {
		if (mAccountListener == null) {
			mAccountListener = listener;
		}
		SysatoUtils.logout(activity, new OnLogoutListener() {
			
			@Override
			public void onLogoutSuccess() {
				userInfo = "";
				usrID = "";
				responseAccountToGame(10200, 10200, "SysatoAccountSDK logout success.", null);
			}
			
			@Override
			public void onLogoutFailed() {
				// A failed logout leaves usrID and userInfo unchanged, so isLogined still reports
				// true.
				responseAccountToGame(10300, 10300, "SysatoAccountSDK logout failed.", null);
			}
		});
	}

	@Override
	public void showFloatView(Activity activity) {
	}

	@Override
	public void switchAccount(Activity activity, AccountListener listener) {
	}
	
	/**
	 * Both overloads ignore their arguments and return a new map holding only loginInfo, read from
	 * userInfo at call time.
	 */
	public Map<String, Object> getLoginExtraInfos(Map<String, Object> reInfo,
			final SpecialMethodListener listener) {
		Map<String, Object> mapInfo = new HashMap<String, Object>();
		mapInfo.put("loginInfo", userInfo);
		return mapInfo;
	}

	public Map<String, Object> getLoginExtraInfos(Activity activity) {
		Map<String, Object> mapInfo = new HashMap<String, Object>();
		mapInfo.put("loginInfo", userInfo);
		return mapInfo;
	}
	
	/**
	 * 修改密码
	 */
	public void changePassword(Map<String, Object> map, SpecialMethodListener listener){
		// Replaced on every call, unlike mAccountListener, so any pending result goes to the
		// listener of the latest changePassword call.
		mSpecialListener = listener;
		// The map must hold the Activity under the key "Activity". A value of another type throws
		// ClassCastException here.
		Activity activity = (Activity) map.get("Activity");
		SysatoUtils.changePassword(activity, new OnModifyPasswordListener() {
			
			@Override
			public void onModifySuccess() {
				Map<String, Object> callBackMap = new HashMap<String, Object>();
				callBackMap.put("method", "changePassword");
				responseSpecialMethod(callBackMap, 30000, 30000, "SysatoAccountSDK callSpecial method changePassword success.");
			}
			
			@Override
			public void onModifyFailed() {
				Map<String, Object> callBackMap = new HashMap<String, Object>();
				callBackMap.put("method", "changePassword");
				responseSpecialMethod(callBackMap, 30100, 30100, "SysatoAccountSDK callSpecial method changePassword faild.");
			}
		});
	}

	/**
	 * The listener is read when the runnable runs. Only main status 30000 (onCallSuccess) and
	 * 30100 (onCallFailed) reach it; other codes produce no callback.
	 */
	public void responseSpecialMethod(final Map<String, Object> map,
			final int mainStatus, final int subStatus, final String msg) {
		GodSDK.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (mSpecialListener != null) {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(mainStatus);
					status.setSubStatus(subStatus);
					status.setMsg(msg);
					if(mainStatus == 30000){
						mSpecialListener.onCallSuccess(status, map);
					}else if(mainStatus == 30100){
						mSpecialListener.onCallFailed(status, map);
					}
				}
			}
		});
	}

	public void responseAccountToGame(final int mainStatus, final int subStatus,
			final String msg, final Map<String, Object> extras) {
		GodSDK.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (null != mAccountListener) {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(mainStatus);
					status.setSubStatus(subStatus);
					status.setMsg(msg);
					if (null != extras) {
						status.setExtras(extras);
					}
					// The codes are 10000 login success, 10100 login failure, 10200 logout success
					// and 10300 logout failure. Any other main status is dropped, and subStatus
					// never affects the choice.
					switch (mainStatus) {
					case 10000:
						mAccountListener.onLoginSuccess(status,
								getLoginTag());
						break;
					case 10100:
						mAccountListener.onLoginFailed(status, getLoginTag());
						break;
					case 10200:
						mAccountListener.onLogoutSuccess(status,
								getLoginTag());
						break;
					case 10300:
						mAccountListener.onLogoutFailed(status,
								getLoginTag());
						break;
					default:
						break;
					}
				} else {
					GodSDK.getInstance().getDebugger()
							.d("SysatoAccountSDK mAccountListener is null");
				}
			}
		});
	}
}
