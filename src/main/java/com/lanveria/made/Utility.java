/*
 * Keeps one shared loading dialog over the current game activity and checks whether the device is
 * connected to a network, both through AppActivity.mActivity. showLoading and hideLoading post
 * their work to the UI thread, so any thread may call them.
 */
package com.lanveria.made;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The game's device helpers: the network state and the loading over the game.
 */
public class Utility {

	public static final Utility instance = new Utility();

	private ProgressDialog mLoading;

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) AppActivity.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void showLoading() {
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is rebuilt when there is none yet or when it belongs to an activity
				// that is no longer the current one, because a dialog shows only over the activity
				// it was made for.
				if (mLoading == null || mLoading.getOwnerActivity() != AppActivity.mActivity) {
					mLoading = new ProgressDialog(AppActivity.mActivity);
					mLoading.setOwnerActivity(AppActivity.mActivity);
					mLoading.setCancelable(false);
				}
				mLoading.show();
			}
		});
	}

	public void hideLoading() {
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mLoading != null && mLoading.isShowing()) {
					mLoading.dismiss();
				}
			}
		});
	}
}
