/*
 * A store request naming the product identifiers to look up. The array is stored as given, not
 * copied.
 */
package net.renvifen.hamiapps.sdk.store;

public class ProductRequest extends Request {

	private final String[] mProductIdentifiers;

	public ProductRequest(String nonce, String[] productIdentifiers) {
		super(nonce);
		mProductIdentifiers = productIdentifiers;
	}

	public String[] getProductIdentifiers() {
		return mProductIdentifiers;
	}
}
