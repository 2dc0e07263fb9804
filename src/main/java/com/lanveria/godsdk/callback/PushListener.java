/*
 * Result callbacks for setting and removing push tags and for adding and removing an alias. Each
 * action has one success and one failure method, each given a status and the types string.
 */
package com.lanveria.godsdk.callback;

public interface PushListener {

	void onSetTagsSuccess(CallbackStatus status, String types);

	void onSetTagsFailed(CallbackStatus status, String types);

	void onRemoveTagsSuccess(CallbackStatus status, String types);

	void onRemoveTagsFailed(CallbackStatus status, String types);

	void onAddAliasSuccess(CallbackStatus status, String types);

	void onAddAliasFailed(CallbackStatus status, String types);

	void onRemoveAliasSuccess(CallbackStatus status, String types);

	void onRemoveAliasFailed(CallbackStatus status, String types);
}
