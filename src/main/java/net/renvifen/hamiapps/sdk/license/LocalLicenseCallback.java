/*
 * Callback for a local licence check, telling whether a licence exists for the request with that
 * nonce.
 */
package net.renvifen.hamiapps.sdk.license;

public interface LocalLicenseCallback extends RequestCallback {

	void onResult(String nonce, boolean hasLicense);
}
