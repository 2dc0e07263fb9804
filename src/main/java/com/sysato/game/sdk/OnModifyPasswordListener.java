package com.sysato.game.sdk;

/**
 * 修改密码结果回调
 *
 */
public interface OnModifyPasswordListener {
	
	/**
	 * 修改密码成功回调
	 */
	void onModifySuccess();
	/**
	 * 修改密码失败回调
	 */
	void onModifyFailed();
}
