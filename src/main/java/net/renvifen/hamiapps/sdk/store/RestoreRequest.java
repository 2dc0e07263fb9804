/*
 * A store request with no parameters beyond its nonce.
 */
package net.renvifen.hamiapps.sdk.store;

public class RestoreRequest extends Request {

	public RestoreRequest(String nonce) {
		super(nonce);
	}
}
