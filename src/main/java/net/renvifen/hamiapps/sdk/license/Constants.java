/*
 * Names the store app's content provider: the URIs of its licence rows and device data-network
 * rows, and the column names read from them. The logging switches mirror the SDK-wide Constants,
 * so both packages log alike.
 */
package net.renvifen.hamiapps.sdk.license;

import android.net.Uri;

/**
 * The store app's (AM's) content provider: its URIs and the columns of its rows.
 */
public final class Constants {

	public static final boolean LOG_DEBUG = net.renvifen.hamiapps.sdk.Constants.LOG_DEBUG;
	public static final boolean LOG_ERROR = net.renvifen.hamiapps.sdk.Constants.LOG_ERROR;

	public static final Uri LICENSE_CONTENT_URI = Uri.parse("content://net.renvifen.hamiapps.am.provider/license");
	public static final Uri DEVICE_DATA_NETWORK_CONTENT_URI = Uri.parse("content://net.renvifen.hamiapps.am.provider/device/dataNetwork");

	public static final String LICENSE_DATA = "licenseData";
	public static final String LICENSE_SIGNATURE = "licenseSignature";
	public static final String DEVICE_IMEI = "imei";
	public static final String DEVICE_DATA_NETWORK = "dataNetwork";

	private Constants() {
	}
}
