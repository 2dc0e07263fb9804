/*
 * Contract for a pay plug-in. GodSDKIAP keys it by getPmode and passes its shared listener to pay.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.IAPListener;

public interface IAPPluginProtocol {

	String getPmode();

	/** The login tag that must be signed in before paying, or null. */
	String isLoginRequired();

	void pay(Activity activity, String orderInfo, IAPListener listener);
}
