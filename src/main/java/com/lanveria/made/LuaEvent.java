package com.lanveria.made;

import android.os.Bundle;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.iap.sms.SmsPay;
import com.lanveria.iap.teleweb.TeleWebPayDialog;

/**
 * Lua calls Java through these public static methods; Java answers Lua through the dict tables
 * and call_lua, on the Lua thread.
 */
public class LuaEvent {

	/**
	 * Hands the listener of event what the string Lua left in dict table key under "param".
	 */
	public static void sendMessage(String key, int what) {
		HandMachine.getHandMachine().dispatchEvent(what, AppActivity.dict_get_string(key, "param"));
	}

	public static void sendMessage(int what, Bundle bundle) {
		HandMachine.getHandMachine().dispatchEvent(what, bundle);
	}

	public static void FBLogin() {
		Utility.instance.showLoading();
		AppActivity.mActivity.runOnUiThread(new LuaEvent$8());
	}

	public static void QXLogin() {
		Utility.instance.showLoading();
		AppActivity.mActivity.runOnUiThread(new LuaEvent$9());
	}

	public static void shareToSysaTo() {
		AppActivity.mActivity.runOnUiThread(new LuaEvent$40());
	}

	public static void SendFeedFB() {
		AppActivity.mActivity.runOnUiThread(new LuaEvent$41());
	}

	public static void ShareToFbFriend() {
		AppActivity.mActivity.runOnUiThread(new LuaEvent$42());
	}

	/** Opens the web pay page that Lua left in dict table "openTeleWebPay" under "payUrl". */
	public static void openTeleWebPay() {
		final String payUrl = AppActivity.dict_get_string("openTeleWebPay", "payUrl");
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				new TeleWebPayDialog(AppActivity.mActivity, payUrl, SmsPay.instance().mHandler).show();
			}
		});
	}

	public static void onSendDensity(final String density) {
		callLua("onSendDensity", "density", density);
	}

	/** 0 when a feed was sent, 1 when it failed. */
	public static void onSendFeed(int result) {
		callLua("onSendFeed", "status", result);
	}

	/** 1 done, 0 cancelled, 2 failed. */
	public static void inviteCallBack(int result) {
		callLua("inviteCallBack", "status", result);
	}

	/** 1 done, 0 cancelled, 2 failed. */
	public static void shareCallBack(int result) {
		callLua("shareCallBack", "status", result);
	}

	/** The pay result's JSON (ret 0 and the extras) and the pmode that paid. */
	public static void onSuccessPay(String result, String pmode) {
		payResult("onSuccessPay", result, pmode);
	}

	/** The pay result's JSON (ret 1 and the extras) and the pmode that failed. */
	public static void onFailedPay(String result, String pmode) {
		payResult("onFailedPay", result, pmode);
	}

	private static void payResult(final String name, final String result, final String pmode) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string(name, "result", result);
				AppActivity.dict_set_string(name, "pmode", pmode);
				AppActivity.call_lua("NativeEvent." + name);
			}
		});
	}

	private static void callLua(final String name, final String key, final int value) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_int(name, key, value);
				AppActivity.call_lua("NativeEvent." + name);
			}
		});
	}

	/**
	 * Writes one string into dict table name and calls "NativeEvent." + name, on the Lua thread.
	 */
	private static void callLua(final String name, final String key, final String value) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string(name, key, value);
				AppActivity.call_lua("NativeEvent." + name);
			}
		});
	}
}
