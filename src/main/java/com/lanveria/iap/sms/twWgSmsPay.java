/*
 * Sends one SMS payment and reports its outcome to the handler it was given. smsPay reads the
 * order, pmode, proom, token and service number, then sends the token alone to that number. Every
 * callback goes through sendResult, which reads the fields at callback time.
 */
package com.lanveria.iap.sms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.made.AppGame;
import com.lanveria.util.SmsUtil;

import org.json.JSONObject;

public class twWgSmsPay {
	
	private Handler mHandler;
	
	public twWgSmsPay(Handler handler) {
		mHandler = handler;
	}
	private String orderid;
	private int pmode;
	private int proom;
/**
 * 短信充值调用该接口发送短信
 * @param content 短信发送内容
 * @param address 短信发送地址
 */
public void sendSMS(String content,
		String address) {
    // 调用Sdk发短信方法
	SmsUtil.sendSms(AppGame.mActivity, address, content,
			new SmsUtil.SendSmsCallBack() {
				
				@Override
				public void sendSuccesfully() {
					if (orderid != null) {//不为null时充值发送短信成功回调一次
						// Only success clears the order, so this report can be posted at most once
						// per smsPay.
						sendResult(SmsPay.SMS_PAY_REPORT);
						orderid = null;
					}
				}
				
				// orderid is not cleared here, so a later success callback would still report.
				@Override
				public void sendFailed() {
					sendResult(SmsPay.SMS_PAY_FIALE);
					
				}
				
				@Override
				public void sendCancel() {
					sendResult(SmsPay.SMS_PAY_CANCEL);
				}
			});
}

/** Sends SmsPay the result with the order, pmode and proom it is for. */
private void sendResult(int what) {
	Message msg = new Message();
	msg.what = what;
	Bundle bundle = new Bundle();
	// After a success, the order is already null for any later failure or cancel.
	bundle.putString("orderid", orderid);
	bundle.putInt("pmode", pmode);
	bundle.putInt("proom", proom);
	msg.setData(bundle);
	mHandler.sendMessage(msg);
}

public void smsPay(String payjson) {
	try {
		final JSONObject json = new JSONObject(payjson);
		orderid = json.getString("porder");
		pmode = json.getInt("pmode");
		proom = json.getInt("proom");
		// A missing "token" or "servicenum" key throws into the catch, so no result message is
		// posted.
		String token = json.getString("token");
		final String address = json.getString("servicenum");
		if (address != null && !"".equals(address)
				&& token != null && !"".equals(token)
				&& orderid != null && !"".equals(orderid)) {
			// Unlike east2PaySmsPay, no order id is appended and onPayRequestSend is not called.
			sendSMS(token, address);
		} else {
			mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}
	
}
