/*
 * Sign-in callbacks, each given a status and the login tag that identifies the account plug-in.
 * GodSDKAccount itself calls onLoginFailed, onLogoutFailed and onSwitchAccountFailed when no
 * plug-in serves a tag. The other callbacks are left to the plug-ins that are handed this
 * listener.
 */
package com.lanveria.godsdk.callback;

public interface AccountListener {

	void onLoginSuccess(CallbackStatus status, String loginTag);

	void onLoginFailed(CallbackStatus status, String loginTag);

	void onLogoutSuccess(CallbackStatus status, String loginTag);

	void onLogoutFailed(CallbackStatus status, String loginTag);

	void onSwitchAccountSuccess(CallbackStatus status, String loginTag);

	void onSwitchAccountFailed(CallbackStatus status, String loginTag);

	/** The SDK switched the account itself (success, failure, or it starts the switch). */
	void onSDKSwitchAccountSuccess(CallbackStatus status, String loginTag);

	void onSDKSwitchAccountFailed(CallbackStatus status, String loginTag);

	void onSDKSwitchAccount(CallbackStatus status, String loginTag);

	/** The SDK logged out itself (success, failure, or it starts the logout). */
	void onSDKLogoutSuccess(CallbackStatus status, String loginTag);

	void onSDKLogoutFailed(CallbackStatus status, String loginTag);

	void onSDKLogout(CallbackStatus status, String loginTag);
}
