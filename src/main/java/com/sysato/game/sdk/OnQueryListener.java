package com.sysato.game.sdk;

/**
 * 道具查询结果回调
 *
 */
public interface OnQueryListener {
	/**
	 * 查询成功回调
	 * @param items 游戏所有道具数组
	 */
	void onQuerySuccess(PayItem[] items);
	/**
	 * 查询失败回调
	 */
	void onQueryFailed();
}
