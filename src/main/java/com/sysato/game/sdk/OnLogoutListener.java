/*
 * Callback telling the game whether a logout succeeded or failed.
 */
package com.sysato.game.sdk;
/**
 * 注销结果回调
 *
 */
public interface OnLogoutListener {

	void onLogoutSuccess();

	void onLogoutFailed();
}
