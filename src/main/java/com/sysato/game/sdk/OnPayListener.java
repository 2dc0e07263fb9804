/*
 * Callback for a payment's outcome; each call carries the item id and its extra string.
 */
package com.sysato.game.sdk;
/**
 * 充值结果回调
 *
 */
public interface OnPayListener {

	void onPaySuccess(int itemId, String extra);

	/** The payment is on its way but not yet confirmed. */
	void onPayPending(int itemId, String extra);

	void onPayFailed(int itemId, String extra, String msg);
}
