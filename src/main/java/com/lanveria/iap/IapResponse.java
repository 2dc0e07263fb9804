/*
 * Singleton on the Java side of pay. savePayInfo stores an order id in the app's private "iap"
 * preferences, and the on* methods post their arguments to Lua. Because every answer goes through
 * runOnLuaThread, callers may be on any thread; the dict writes and the Lua call happen later,
 * together, on the Lua thread.
 */
package com.lanveria.iap;

import android.content.Context;

import com.lanveria.made.AppActivity;

/**
 * Answers Lua about SMS and web pay: each answer writes its dict table (named after the method)
 * and calls "NativeEvent." + that name, on the Lua thread.
 */
public class IapResponse {

	/**
	 * Name of the preferences file savePayInfo writes, opened in private mode.
	 */
	private static final String PREFS = "iap";

	private static IapResponse sInstance;

	public static synchronized IapResponse instance() {
		if (sInstance == null) {
			sInstance = new IapResponse();
		}
		return sInstance;
	}

	/**
	 * Remembers the order id of a payment of that type; false when there is none to store or it
	 * could not be stored.
	 */
	public boolean savePayInfo(int type, String orderid) {
		// A null or empty order id is not stored, so any earlier id for that type stays in place.
		if (orderid == null || orderid.length() == 0) {
			return false;
		}
		// The key is "order_" plus the type: type 3 stores under "order_3" and replaces any
		// earlier id there. commit writes synchronously and returns whether the write succeeded.
		return AppActivity.mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("order_" + type, orderid).commit();
	}

	/** A payment sent: status "P", the order, a message, 1 when the order was stored, the pmode. */
	public void onPayResponse(final String status, final String orderid, final String msg, final int saved, final int pmode) {
		// The arguments are final so the Runnable can read them when it runs. Every field is
		// written before call_lua, so Lua reads one complete answer.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onPayResponse", "status", status);
				AppActivity.dict_set_string("onPayResponse", "orderid", orderid);
				AppActivity.dict_set_string("onPayResponse", "msg", msg);
				AppActivity.dict_set_int("onPayResponse", "saved", saved);
				AppActivity.dict_set_int("onPayResponse", "pmode", pmode);
				AppActivity.call_lua("NativeEvent.onPayResponse");
			}
		});
	}

	/** A payment failed: status "F", the order, the pmode and the message shown. */
	public void onPayResponseFail(final String status, final String orderid, final int pmode, final String msg) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onPayResponseFail", "status", status);
				AppActivity.dict_set_string("onPayResponseFail", "orderid", orderid);
				AppActivity.dict_set_int("onPayResponseFail", "pmode", pmode);
				AppActivity.dict_set_string("onPayResponseFail", "msg", msg);
				AppActivity.call_lua("NativeEvent.onPayResponseFail");
			}
		});
	}

	/** A payment cancelled: status "C", the order and the pmode. */
	public void onPayResponseCancel(final String status, final String orderid, final int pmode) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onPayResponseCancel", "status", status);
				AppActivity.dict_set_string("onPayResponseCancel", "orderid", orderid);
				AppActivity.dict_set_int("onPayResponseCancel", "pmode", pmode);
				AppActivity.call_lua("NativeEvent.onPayResponseCancel");
			}
		});
	}

	/** A pay request is on its way. */
	public void onPayRequestSend() {
		// No dict table is written here; Lua only learns that a request went out.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.call_lua("NativeEvent.onPayRequestSend");
			}
		});
	}
}
