/*
 * Answer to a restore request: the transactions, and whether more follow.
 */
package net.renvifen.hamiapps.sdk.store;

public interface RestoreRequestCallback extends RequestCallback {

	void onResult(String nonce, Transaction[] transactions, boolean moreFlag);
}
