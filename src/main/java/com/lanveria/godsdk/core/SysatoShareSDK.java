/*
 * Implements share plugin support in which share is the only working operation. share reads a
 * title, description and URLs from a JSON order and passes them to SysatoUtils.share together with
 * a FacebookCallback. Each outcome goes to onComplete, onCanceled or onFailed, which post a
 * CallbackStatus to the stored ShareListener through GodSDK.runOnMainThread. authorize,
 * followFriend and listFriend do nothing, and getUserInfo returns null.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.protocol.SharePluginProtocol;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.sysato.game.sdk.SysatoUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.json.JSONObject;

public class SysatoShareSDK implements SharePluginProtocol {

	private static final String CHANNEL="sysato";

	private ShareListener mShareListener;

	@Override
	public void authorize(Activity activity, String orderInfo,
			ShareListener listener) {
	}

	@Override
	public void followFriend(Activity activity, String orderInfo,
			ShareListener listener) {
	}

	@Override
	public String getShareChannel() {
		return CHANNEL;
	}

	@Override
	public Map<String, Object> getUserInfo(Activity activity, String orderInfo,
			ShareListener listener) {
		return null;
	}

	@Override
	public void listFriend(Activity activity, String orderInfo,
			ShareListener listener) {
	}

	@Override
	public void share(Activity activity, String orderInfo, ShareListener listener) {
		try {
			// Replaced on every call and set before parsing, so a malformed orderInfo is still
			// reported to this call's listener through onFailed.
			mShareListener = listener;
			JSONObject jsonObject = new JSONObject(orderInfo);
			// optString returns an empty string for a missing key, so absent fields are passed as
			// "" instead of failing. Only invalid JSON or an exception thrown directly by the
			// share call reaches the catch.
			String title = jsonObject.optString("title");
			String desc = jsonObject.optString("contentDesc");
			String contentUrl = jsonObject.optString("contentUrl");
			String imgeUrl = jsonObject.optString("imgUrl");
			SysatoUtils.share(activity, title, desc, contentUrl, "", imgeUrl,
					new FacebookCallback<Sharer.Result>() {
						@Override
						public void onSuccess(Sharer.Result result) {
							GodSDK.getInstance().getDebugger()
									.d("Sysato share onSuccess result =" + result.toString());
							// Every outcome reports action 9 along with the channel name.
							onComplete(9, "Sysato share success. response="+result.toString());
						}

						@Override
						public void onCancel() {
							GodSDK.getInstance().getDebugger()
									.d("Sysato share onCancel.");
							onCanceled(9, "Sysato share cancel");
						}

						@Override
						public void onError(FacebookException error) {
							GodSDK.getInstance().getDebugger()
									.d("Sysato share onError error =" + error.toString());
							// The message carries the full stack-trace text of the
							// FacebookException, not only its message.
							onFailed(9, "Sysato share failed. errorMessage="+printExceptionMsg(error));
						}
					});
		} catch (Exception e) {
			String strErr = printExceptionMsg(e);
			GodSDK.getInstance().getDebugger()
					.d("Sysato share Exception =" + strErr);
			onFailed(9, "Sysato share Exception. errorMessage=" + strErr);
		}
	}

	/**
	 * The listener is checked before posting, so nothing is posted when it is null. Main and sub
	 * status are always equal: 70200 here for error, 70000 in onComplete and 70100 in onCanceled.
	 */
	private void onFailed(final int action, final String errorMsg) {
		if (null != mShareListener) {
			GodSDK.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(70200);
					status.setSubStatus(70200);
					status.setMsg(errorMsg);
					mShareListener.onError(status, CHANNEL, action);
				}
			});
		}
	}

	private void onComplete(final int action, final String msg) {
		if (null != mShareListener) {
			GodSDK.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(70000);
					status.setSubStatus(70000);
					status.setMsg(msg);
					mShareListener.onComplete(status, CHANNEL, action);
				}
			});
		}
	}

	private void onCanceled(final int action, final String msg) {
		if (null != mShareListener) {
			GodSDK.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(70100);
					status.setSubStatus(70100);
					status.setMsg(msg);
					mShareListener.onCancel(status, CHANNEL, action);
				}
			});
		}
	}

	/**
	 * Formats the same way as SysatoIAPSDK.printExceptionMsg: the exception's trace followed by
	 * each cause's trace in getCause order.
	 */
	public String printExceptionMsg(Throwable exception) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exception.printStackTrace(pw);
		Throwable cause = exception.getCause();
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();
		return sw.toString();
	}
}
