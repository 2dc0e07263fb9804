/*
 * Sends one SMS payment for an order and reports the outcome to the handler it was given. smsPay
 * parses the request into the orderid, pmode and proom fields, then passes the text and address to
 * sendSMS. Each callback posts an SMS_PAY_* message built from those fields, then clears orderid.
 */
package com.lanveria.iap.sms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.iap.IapResponse;
import com.lanveria.made.AppGame;
import com.lanveria.util.SmsUtil;

import org.json.JSONObject;

public class east2PaySmsPay {
	
	private Handler mHandler;
	
	public east2PaySmsPay(Handler handler) {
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
		final String address) {
    // 调用Sdk发短信方法
	SmsUtil.sendSms(AppGame.mActivity, address, content,
			new SmsUtil.SendSmsCallBack() {
				
				@Override
				public void sendSuccesfully() {
					if (orderid != null) {//不为null时充值发送短信成功回调一次
						Message msg = new Message();
						msg.what = SmsPay.SMS_PAY_REPORT;
						Bundle bundle = new Bundle();
						bundle.putString("orderid", orderid);
						bundle.putInt("pmode", pmode);
						bundle.putInt("proom", proom);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
						// Clearing the order makes any later success callback a no-op, and any
						// later failure or cancel carries a null order.
						orderid = null;
					} 
				}
				
				@Override
				public void sendFailed() {//发送失败
					Message msg = new Message();
					msg.what = SmsPay.SMS_PAY_FIALE;
					Bundle bundle = new Bundle();
					bundle.putString("orderid", orderid);
					bundle.putInt("pmode", pmode);
					bundle.putInt("proom", proom);
					bundle.putString("msg", "pay_fail");
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					orderid = null;
					
				}
				
				@Override
				public void sendCancel() {
					Message msg = new Message();
					msg.what = SmsPay.SMS_PAY_CANCEL;
					Bundle bundle = new Bundle();
					bundle.putString("orderid", orderid);
					bundle.putInt("pmode", pmode);
					bundle.putInt("proom", proom);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					orderid = null;
				}
			});
	// Called once sendSms returns, whatever the callbacks later report.
	IapResponse.instance().onPayRequestSend();
}

public void smsPay(String payjson) {
	try {
		final JSONObject json = new JSONObject(payjson);
		orderid = json.getString("porder");
		pmode = json.getInt("pmode");
		proom = json.getInt("proom");
		String consumeCode = json.getString("consumeCode");
		final String address = json.getString("address");
		// getString throws on a missing key, which ends in the catch with no message. This branch
		// therefore only catches empty values, which send a bare failure.
		if (address != null && !"".equals(address)
				&& consumeCode != null && !"".equals(consumeCode)
				&& orderid != null && !"".equals(orderid)) {
			// For example, consumeCode "ABC" and order "1001" give the text "ABC 1001".
			String content = consumeCode + " " +orderid;
			sendSMS(content, address);
		} else {
			mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}
	
}
