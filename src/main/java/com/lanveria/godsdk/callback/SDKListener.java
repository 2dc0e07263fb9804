/*
 * Init and quit results that GodSDK reports, each given a status.
 */
package com.lanveria.godsdk.callback;

public interface SDKListener {

	void onInitSuccess(CallbackStatus status);

	void onInitFailed(CallbackStatus status);

	void onQuitSuccess(CallbackStatus status);

	void onQuitCancel(CallbackStatus status);
}
