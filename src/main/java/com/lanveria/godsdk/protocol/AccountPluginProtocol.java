/*
 * Contract for an account plug-in: login, logout and switchAccount report through the
 * AccountListener they are given, and the boolean queries tell callers which optional features it
 * has.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.AccountListener;

public interface AccountPluginProtocol {

	String getLoginTag();

	void login(Activity activity, AccountListener listener);

	void logout(Activity activity, AccountListener listener);

	void switchAccount(Activity activity, AccountListener listener);

	boolean isLogined(Activity activity);

	String getUserID(Activity activity);

	boolean isSupportLogout();

	boolean isSupportSwitchAccount();

	boolean isFloatViewRequired();

	void showFloatView(Activity activity);

	void hideFloatView(Activity activity);
}
