/*
 * Base callback for store requests; it reports failures by nonce and error code.
 */
package net.renvifen.hamiapps.sdk.store;

public interface RequestCallback {

	/**
	 * Codes: 0 general, 1 timeout, 2 AM not found, 3 AM needs update, 5 bind refused, and 4, 6 to
	 * 10 for the store's result codes 3 to 8.
	 */
	void onError(String nonce, int errorCode);
}
