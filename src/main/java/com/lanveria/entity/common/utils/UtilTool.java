/*
 * Shows short toasts from any thread by posting them to the UI thread of AppActivity.mActivity,
 * and turns null text into an empty string.
 */
package com.lanveria.entity.common.utils;

import android.widget.Toast;

import com.lanveria.made.AppActivity;

public class UtilTool {

	public static void showToast(final String msg) {
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(AppActivity.mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The message to show for a text; none for null.
	 */
	public static String getMsg(String msg) {
		return msg == null ? "" : msg;
	}
}
