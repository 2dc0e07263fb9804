/*
 * Mutable holder for the result that a plug-in or GodSDK reports. obtain() always builds a new
 * instance, and fields start at 0 and null. GodSDK.status sets the main and sub status to the same
 * code. Extras holds the caller's map reference as given, and toString prints all four fields for
 * logging.
 */
package com.lanveria.godsdk.callback;

import java.util.Map;

/**
 * What a plug-in answers: main and sub status codes, a message and extras.
 */
public class CallbackStatus {

	private int mMainStatus;
	private int mSubStatus;
	private String mMsg;
	private Map<String, Object> mExtras;

	public static CallbackStatus obtain() {
		return new CallbackStatus();
	}

	public int getMainStatus() {
		return mMainStatus;
	}

	public void setMainStatus(int mainStatus) {
		mMainStatus = mainStatus;
	}

	public int getSubStatus() {
		return mSubStatus;
	}

	public void setSubStatus(int subStatus) {
		mSubStatus = subStatus;
	}

	public String getMsg() {
		return mMsg;
	}

	public void setMsg(String msg) {
		mMsg = msg;
	}

	public Map<String, Object> getExtras() {
		return mExtras;
	}

	public void setExtras(Map<String, Object> extras) {
		mExtras = extras;
	}

	@Override
	public String toString() {
		return "CallbackStatus[" + mMainStatus + "/" + mSubStatus + " " + mMsg + " " + mExtras + "]";
	}
}
