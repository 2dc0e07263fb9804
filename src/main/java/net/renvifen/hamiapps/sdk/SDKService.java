/*
 * Builds two things for other parts of the SDK: the URL used to download AM, made from GET_AM_URL
 * plus device details as query parameters, and the explicit intent that opens AM's update
 * activity.
 */
package net.renvifen.hamiapps.sdk;

import static net.renvifen.hamiapps.sdk.Constants.*;

import android.content.Context;
import android.content.Intent;

import java.net.URLEncoder;

import net.renvifen.hamiapps.sdk.utility.MiscUtility;
import net.renvifen.hamiapps.sdk.utility.SDKLog;

public class SDKService {
	
	private static final String TAG = SDKService.class.getSimpleName();

	public static String getAMDownloadURL(Context context) {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "getAMDownloadURL()");
		}
		// For example, height 1920 and width 1080 give resolution=1920x1080; versionCode is fixed
		// at 0, and the one-argument URLEncoder.encode uses the platform default charset.
		String strUrl = GET_AM_URL 
				+ "apiLevel="
				+ MiscUtility.getSDKVersion()
				+ "&versionCode=0&resolution="
				+ MiscUtility.getDisplayHeight(context)
				+ "x"
				+ MiscUtility.getDisplayWidth(context)
				+ "&modelName="
				+ URLEncoder.encode(MiscUtility.getDeviceModel());
		return strUrl;
	}
	
	public static Intent getUpdateAMIntent(Context context) {
		if (LOG_DEBUG) {
			SDKLog.d(TAG, "getUpdateAMIntent()");
		}
		// Unlike ForwardActivity.startUpdateAMActivity, this intent also carries the package name
		// and license type 0, and the caller starts it.
		Intent intent = new Intent();
		intent.setClassName(AM_PACKAGE_NAME, AM_UPDATE_AM_ACTIVITY);
		intent.setAction(ACTION_UPDATE_AM);
		intent.putExtra(KEY_STRING_PACKAGE_NAME, context.getPackageName());
		intent.putExtra(KEY_INT_SDK_VERSION, VERSION);
		intent.putExtra(KEY_INT_LICENSE_TYPE, 0);
		return intent;
	}
}
