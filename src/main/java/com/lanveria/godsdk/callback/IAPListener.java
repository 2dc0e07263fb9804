/*
 * Pay result callbacks, each given the status and the pay mode.
 */
package com.lanveria.godsdk.callback;

public interface IAPListener {

	void onPaySuccess(CallbackStatus status, String payMode);

	void onPayFailed(CallbackStatus status, String payMode);
}
