/*
 * Base callback for licence requests; it reports failures by nonce and code.
 */
package net.renvifen.hamiapps.sdk.license;

public interface RequestCallback {

	/**
	 * Codes: 1 timeout, 2 AM not found, 3 AM needs update, 4 no IMEI.
	 */
	void onError(String nonce, int errorCode);
}
