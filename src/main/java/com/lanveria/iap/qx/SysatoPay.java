/*
 * Forwards purchase requests that arrive as HandMachine event 222 to GodSDKIAP. init registers the
 * listener, and each event's JSON string is reshaped: "pmode" is kept, "pid" becomes "productId"
 * and "porder" becomes "extra". The result is passed with AppActivity.mActivity to requestPay.
 */
package com.lanveria.iap.qx;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.made.AppActivity;

import org.json.JSONObject;

public class SysatoPay {
	private static SysatoPay mInstance = null;

	public static SysatoPay instance() {
		if(mInstance==null)
			mInstance = new SysatoPay();
		return mInstance;
	}

	public SysatoPay() {
	}

	public void init() {
		HandMachine.getHandMachine().addEventListener(222, new HandMachine.EventFunc() {
			@Override
			public void run(final Object data) {
				StartPay((String)data);
			}
		});
	}

	private void StartPay(String payJson) {
		 System.out.println("dev.log SysatoPay()->StartPay()");
		 JSONObject strJson = new JSONObject();
		 // Bad JSON or any missing key throws here, so no payment is requested and only a stack
		 // trace is printed.
		 try{
			 JSONObject json = new JSONObject(payJson);
			 String pmode=json.getString("pmode");
			 String productId=json.getString("pid");
			 String orderid=json.getString("porder");
			 System.out.println("dev.log SysatoPay() pmode = " + pmode);
			 System.out.println("dev.log SysatoPay() productId = " + productId);
			 System.out.println("dev.log SysatoPay() orderid = " + orderid);
			 strJson.put("pmode", pmode);
			 strJson.put("productId", productId);
			 strJson.put("extra", orderid);
			 GodSDKIAP.getInstance().requestPay(AppActivity.mActivity, strJson.toString());
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	  }
}
