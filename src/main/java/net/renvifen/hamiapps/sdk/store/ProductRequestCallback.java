/*
 * Answer to a product request: the products found, the unknown identifiers, and whether more
 * follow.
 */
package net.renvifen.hamiapps.sdk.store;

public interface ProductRequestCallback extends RequestCallback {

	void onResult(String nonce, Product[] products, String[] invalidProductIdentifiers, boolean moreFlag);
}
