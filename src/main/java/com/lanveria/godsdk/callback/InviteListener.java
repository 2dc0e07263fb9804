/*
 * Invite outcome callbacks: completed, cancelled or failed, each with a status and a channel.
 */
package com.lanveria.godsdk.callback;

public interface InviteListener {

	void onComplete(CallbackStatus status, String channel);

	void onCancel(CallbackStatus status, String channel);

	void onError(CallbackStatus status, String channel);
}
