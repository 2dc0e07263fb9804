/*
 * Share outcome callbacks, each given the status, the channel and an integer action.
 */
package com.lanveria.godsdk.callback;

public interface ShareListener {

	void onComplete(CallbackStatus status, String channel, int action);

	void onCancel(CallbackStatus status, String channel, int action);

	void onError(CallbackStatus status, String channel, int action);
}
