/*
 * Stand-in for the store app's (AM's) content provider. Its licence table always refuses: it
 * holds no licence for any package. Its device table names the device's active data network.
 */
package net.renvifen.hamiapps.am;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import net.renvifen.hamiapps.sdk.license.Constants;

public class AMProvider extends ContentProvider {

	public static final String AUTHORITY = Constants.LICENSE_CONTENT_URI.getAuthority();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPath().startsWith(Constants.DEVICE_DATA_NETWORK_CONTENT_URI.getPath())) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Constants.DEVICE_DATA_NETWORK });
			ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			String name = "NONE";
			if (info != null && info.isConnected()) {
				name = info.getTypeName() != null ? info.getTypeName()
						: info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
			}
			cursor.addRow(new Object[] { name });
			return cursor;
		}
		if (uri.getPath().startsWith(Constants.LICENSE_CONTENT_URI.getPath())) {
			return new MatrixCursor(new String[] { Constants.LICENSE_DATA, Constants.LICENSE_SIGNATURE, Constants.DEVICE_IMEI });
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
