package com.sysato.game.sdk;

/**
 * 登录结果回调
 *
 */
public interface OnLoginListener {

	/**
	 * 登录成功回调
	 * @param userId 用户ID
	 * @param timeStamp 登录时间戳
	 * @param sign 登录签名
	 */
	void onLoginSuccess(String userId, long timeStamp, String sign);
	/**
	 * 登录失败回调
	 */
	void onLoginFailed();
}
