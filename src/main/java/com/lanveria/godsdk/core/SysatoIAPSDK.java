/*
 * Adapts the SysatoUtils purchase and product-query calls to IAPPluginProtocol. pay parses a JSON
 * order and hands productId and extra to SysatoUtils.pay. It turns each callback into a status
 * code that responseToGame delivers to the stored IAPListener through GodSDK.runOnMainThread.
 * query turns the returned PayItem array into a JSON string and reports it through
 * responseSpecialMethod to the SpecialMethodListener stored by the latest query call.
 * printExceptionMsg formats stack traces for the debug log and for failure messages.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.sysato.game.sdk.OnPayListener;
import com.sysato.game.sdk.OnQueryListener;
import com.sysato.game.sdk.PayItem;
import com.sysato.game.sdk.SysatoUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysatoIAPSDK implements IAPPluginProtocol {

	private static final String PMODE = "748";

	private IAPListener mIAPListener;
	private SpecialMethodListener mSpecialListener;

	public SysatoIAPSDK() {
	}

	@Override
	public String getPmode() {
		return PMODE;
	}

	@Override
	public String isLoginRequired() {
		return null;
	}

	@Override
	public void pay(Activity activity, String orderInfo, IAPListener listener) {
		try {
			// Stored only while still null, so the first non-null listener receives every later
			// pay result. It is stored before parsing so that a parse failure can still be
			// reported.
			if (mIAPListener == null) {
				mIAPListener = listener;
			}
			// orderInfo must be JSON with an int productId and a string extra, e.g.
			// {"productId":3,"extra":"x"}. getInt and getString throw JSONException when a key is
			// missing or cannot be converted, and control then passes to the catch below.
			JSONObject jsonObject = new JSONObject(orderInfo);
			final int productId = jsonObject.getInt("productId");
			final String extraData = jsonObject.getString("extra");
			SysatoUtils.pay(activity, productId, extraData, new OnPayListener() {
				@Override
				public void onPaySuccess(int item_id, String extra) {
					GodSDK.getInstance().getDebugger()
							.e("SysatoIAPSDK onPaySuccess itemId = " + item_id + " extraData=" + extra);
					Map<String, Object> extra_info = new HashMap<String, Object>();
					// The game receives the item id and extra echoed back by the callback, not the
					// values that were sent.
					extra_info.put("productId", item_id);
					extra_info.put("extra",extra);
					responseToGame(20000, 20000, "SysatoIAPSDK pay success.", extra_info);
				}
				
				@Override
				public void onPayPending(int item_id, String extra) {
					
				}
				
				@Override
				public void onPayFailed(int item_id, String extra, String msg) {
					GodSDK.getInstance().getDebugger()
							.e("SysatoIAPSDK onPayFailed itemId = " + item_id + " extraData=" + extra);
					Map<String, Object> extra_info = new HashMap<String, Object>();
					extra_info.put("productId", item_id);
					extra_info.put("extra",extra);
					// Main and sub status are both 20100, and the callback's msg is appended to
					// the status message.
					responseToGame(20100, 20100, "SysatoIAPSDK pay failed. error="+msg, extra_info);
				}
			});
		} catch (Exception e) {
			// This also catches runtime exceptions thrown synchronously by SysatoUtils.pay.
			GodSDK.getInstance().getDebugger()
					.e("SysatoIAPSDK pay Exception = " + printExceptionMsg(e));
			// Main status 20100 still selects onPayFailed. Sub status -2 marks a failure raised in
			// this method before any SysatoUtils callback, and no extras are attached.
			responseToGame(20100, -2, "SysatoIAPSDK pay failed.", null);
		}
	}

	public void query(Map<String, Object> map, SpecialMethodListener listener) {
		// Replaced on every call, so results go to the listener passed to the most recent query.
		mSpecialListener = listener;
		Activity activity = (Activity) map.get("Activity");
		SysatoUtils.query(activity, new OnQueryListener() {
			
			@Override
			public void onQuerySuccess(PayItem[] items) {
				Map<String, Object> callBackMap = new HashMap<String, Object>();
				callBackMap.put("method", "query");
				try {
					JSONArray arrayItem = new JSONArray();
					// Each PayItem becomes an object with itemId, name and price. An empty array
					// yields the string "[]" and is still reported as success.
					for(int i=0; i<items.length; i++){
						PayItem item = items[i];
						JSONObject jsonItem = new JSONObject();
						jsonItem.put("itemId", item.item_id);
						jsonItem.put("name", item.name);
						jsonItem.put("price", item.price);
						arrayItem.put(jsonItem);
					}
					GodSDK.getInstance().getDebugger()
							.d("itemsStr :" + arrayItem.toString());
					// The array is stored as JSON text, not as a JSONArray, so the receiver must
					// parse the items value itself.
					callBackMap.put("items", arrayItem.toString());
					responseSpecialMethod(callBackMap, 30000, 30000, "SysatoIAPSDK callSpecial method query success.");
				} catch (JSONException e) {
					GodSDK.getInstance().getDebugger()
							.e("SysatoIAPSDK callSpecial query exception ="
									+ printExceptionMsg(e));
					responseSpecialMethod(callBackMap, 30000, 30100,
							"SysatoIAPSDK callSpecial method query exception.");
				}
			}
			
			@Override
			public void onQueryFailed() {
				Map<String, Object> callBackMap = new HashMap<String, Object>();
				callBackMap.put("method", "query");
				responseSpecialMethod(callBackMap, 30100, 30100, "SysatoIAPSDK callSpecial method query faild.");
			}
		});
	}

	/**
	 * 通过主线程回调游戏特殊方法回调接口
	 */
	public void responseSpecialMethod(final Map<String, Object> map,
			final int mainStatus, final int subStatus, final String msg) {
		// Dispatch depends only on main status: 30000 calls onCallSuccess and 30100 calls
		// onCallFailed, with subStatus passed along unchanged. Other codes, or a listener that is
		// null when the runnable runs, produce no callback.
		GodSDK.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (mSpecialListener != null) {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(mainStatus);
					status.setSubStatus(subStatus);
					status.setMsg(msg);
					if(mainStatus == 30000){
						mSpecialListener.onCallSuccess(status, map);
					}else if(mainStatus == 30100){
						mSpecialListener.onCallFailed(status, map);
					}
				}
			}
		});
	}

	public void responseToGame(final int mainStatus, final int subStatus,
			final String msg, final Map<String, Object> extras) {
		GodSDK.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (null != mIAPListener) {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(mainStatus);
					status.setSubStatus(subStatus);
					status.setMsg(msg);
					if (null != extras) {
						status.setExtras(extras);
					}
					// 20000 maps to onPaySuccess and 20100 to onPayFailed, each with the PMODE
					// value from getPmode. Other main statuses are ignored.
					switch (mainStatus) {
					case 20000:
						mIAPListener.onPaySuccess(status, getPmode());
						break;
					case 20100:
						mIAPListener.onPayFailed(status, getPmode());
						break;
					default:
						break;
					}
				} else {
					GodSDK.getInstance().getDebugger()
							.d("SysatoIAPSDK mIAPListener is null");
				}
			}
		});
	}

	/**
	 * Writes the exception's trace into one string, then the trace of each cause along the
	 * getCause chain. The loop ends at the first null cause.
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
