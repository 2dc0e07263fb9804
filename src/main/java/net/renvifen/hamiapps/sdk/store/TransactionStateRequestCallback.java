/*
 * Answer to a transaction state request: the nonce and an integer state.
 */
package net.renvifen.hamiapps.sdk.store;

public interface TransactionStateRequestCallback extends RequestCallback {

	void onResult(String nonce, int state);
}
