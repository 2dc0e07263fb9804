/*
 * Holds the nonce shared by all store requests; subclasses add their own parameters.
 */
package net.renvifen.hamiapps.sdk.store;

/**
 * A request to the store service; the nonce comes back with its answer.
 */
public abstract class Request {

	private final String mNonce;

	protected Request(String nonce) {
		mNonce = nonce;
	}

	public String getNonce() {
		return mNonce;
	}
}
