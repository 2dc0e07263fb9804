/*
 * Shows a message in an alert with one OK button over the current activity, posted to the UI
 * thread so callers on any thread may use it.
 */
package com.lanveria.util;

import android.app.AlertDialog;

import com.lanveria.made.AppActivity;

/**
 * Alerts over the game: a text and OK.
 */
public class BaseDialog {

	public static void showMessage(final String msg) {
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(AppActivity.mActivity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	/** The report that an SMS payment went out. */
	public static void showReportMessage(String msg) {
		showMessage(msg);
	}
}
