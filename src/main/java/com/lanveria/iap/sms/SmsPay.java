/*
 * Starts SMS payments and turns their outcomes into payment responses and dialogs. init maps
 * HandMachine event 196 to twWgSmsPay and event 206 to east2PaySmsPay, creating a fresh sender per
 * request and binding it to the shared mHandler. Senders post messages whose what is an SMS_PAY_*
 * code and whose bundle carries orderid, pmode and proom. The handler copies those into fields
 * before switching on the code. Report and success both save the order and send a "P" response,
 * while failure, unsupported and cancel send "F" or "C" responses.
 */
package com.lanveria.iap.sms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.iap.IapResponse;
import com.lanveria.made.AppGame;
import com.lanveria.util.BaseDialog;

public class SmsPay {
	private static SmsPay mInstance = null;
	public static final int SMS_PAY_SUCC = 1;
	public static final int SMS_PAY_FIALE = 2;
	public static final int SMS_PAY_CANCEL = 3;
	public static final int SMS_PAY_NOSUPPORT = 4;
	public static final int SMS_PAY_REPORT = 5;
	//sms params
	private String orderid;
	private int pmode;
	private int proom;
	private Bundle bundle = null;
	
	public static SmsPay instance() {
		if (mInstance == null) {
			mInstance = new SmsPay();
		}
		return mInstance;
	}

	public void init() {
		HandMachine.getHandMachine().addEventListener(
				196,
				new HandMachine.EventFunc() {
					public void run(final Object data) {
						startWgSmsPay((String) data);
					}
				});
		
		HandMachine.getHandMachine().addEventListener(
				206,
				new HandMachine.EventFunc() {
					@Override
					public void run(Object data) {
						startEast2paySmsPay((String) data);
					}
				});
	}

	public void startEast2paySmsPay(String payJson) {
		new east2PaySmsPay(mHandler).smsPay(payJson);
	}
	
	public void startWgSmsPay(String payJson) {
		new twWgSmsPay(mHandler).smsPay(payJson);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs SmsPay, so
	 * instance() must first run on a thread that has one.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A bare message from sendEmptyMessage yields an empty bundle, so orderid is null and
			// pmode and proom read as 0.
			bundle = msg.getData();
			orderid = bundle.getString("orderid");
			pmode = bundle.getInt("pmode");
			proom = bundle.getInt("proom");
			switch (msg.what) {
			case SMS_PAY_REPORT:
				// The saved flag becomes the fourth argument: true gives 1 and false gives 0.
				final boolean reportSaved =IapResponse.instance().savePayInfo(0, orderid);
				IapResponse.instance().onPayResponse("P", orderid, "", reportSaved ? 1 : 0, pmode);
				// Only proom 1 shows a dialog, so a request with proom 0 reports silently.
				if (proom==1) {
					BaseDialog.showReportMessage(UtilTool.getMsg(AppGame.GetString("send_sms_success")));
				}
				break;
			case SMS_PAY_SUCC:
				final boolean paySaved =IapResponse.instance().savePayInfo(0, orderid);
				IapResponse.instance().onPayResponse("P", orderid, "", paySaved ? 1 : 0, pmode);
				if (proom==1) {
					BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_success")));
				}
				break;
			// Failure, unsupported and cancel report the order the message carries (none for a
			// bare message).
			case SMS_PAY_FIALE:
				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_fail")));
				IapResponse.instance().onPayResponseFail("F", orderid, pmode,UtilTool.getMsg(AppGame.GetString("pay_fail")));
				break;
			case SMS_PAY_NOSUPPORT:
				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_nonsupport")));
				IapResponse.instance().onPayResponseFail("F", orderid, pmode,UtilTool.getMsg(AppGame.GetString("pay_nonsupport")));
				break;
			case SMS_PAY_CANCEL:
				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_calcel")));
				IapResponse.instance().onPayResponseCancel("C", orderid, pmode);
				break;
			}

		};
	};
}
