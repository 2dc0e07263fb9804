/*
 * Reads device and license records from content providers and checks them. getLicenseInfo(Context,
 * String, int) validates its arguments, builds a URI for one application and version, and hands it
 * to getLicenseInfo(Context, Uri). That method walks every cursor row, stores the row's IMEI in
 * the shared static sIMEI, and keeps a parsed LicenseInfo only when the row's license text passes
 * DSA signature verification against the SDK public key. verifyLicense then searches such a list
 * for an install license valid for a given application and IMEI. getDataNetwork separately reads
 * one value from a device data-network provider.
 */
package net.renvifen.hamiapps.sdk.license;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import net.renvifen.hamiapps.sdk.exception.AMNotFoundException;
import net.renvifen.hamiapps.sdk.utility.MiscUtility;
import net.renvifen.hamiapps.sdk.utility.SDKLog;

public class LicenseUtility
{
	private static final String TAG = LicenseUtility.class.getSimpleName();
	
	public static final int INSTALL_LICENSE = 0;
	
	/**
	 * Written under the class lock for each row that getLicenseInfo(Context, Uri) reads. After a
	 * call it holds the IMEI of the last row, or its earlier value when the cursor had no rows.
	 */
	public static String sIMEI;
	
	private LicenseUtility()
	{
		
	}
	
	/**
	 * Returns the data-network column of the first row, or null when the cursor is empty; a null
	 * cursor from the query raises AMNotFoundException instead.
	 */
	public static String getDataNetwork(final Context context) throws AMNotFoundException
	{
		if (Constants.LOG_DEBUG) SDKLog.d(TAG, "getDataNetwork()");
		String dataNetwork = null;
		
		final ContentResolver cr = context.getContentResolver();
		final Cursor cursor = cr.query(Constants.DEVICE_DATA_NETWORK_CONTENT_URI, null, null, null, null);
		if (cursor == null)
		{
			throw new AMNotFoundException();
		}

		// Only the first row is read; any further rows are ignored.
		if (cursor.moveToFirst())
		{
			final int dataNetworkIndex = cursor.getColumnIndex(Constants.DEVICE_DATA_NETWORK);
			dataNetwork = cursor.getString(dataNetworkIndex);
		}
		cursor.close();
		
		return dataNetwork;
	}
	
	/**
	 * The result is never null: an empty cursor, or rows that all fail verification, give an empty
	 * list. A null cursor raises AMNotFoundException.
	 */
	public static ArrayList<LicenseInfo> getLicenseInfo(final Context context, final Uri uri) throws AMNotFoundException
	{
		if (Constants.LOG_DEBUG) SDKLog.d(TAG, "getLicenseInfo(Context, Uri)");
		ArrayList<LicenseInfo> licenseInfoList = new ArrayList<LicenseInfo>();
		
		final ContentResolver cr = context.getContentResolver();
		final Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor == null)
		{
			throw new AMNotFoundException();
		}
		
		if (Constants.LOG_DEBUG) SDKLog.d(TAG, "cursor.count=" + cursor.getCount());
		if (cursor.moveToFirst())
		{
			// Column indexes are looked up once, before the loop, because every row shares them.
			final int licenseDataIndex = cursor.getColumnIndex(Constants.LICENSE_DATA);
			final int signatureIndex = cursor.getColumnIndex(Constants.LICENSE_SIGNATURE);
			final int imeiIndex = cursor.getColumnIndex(Constants.DEVICE_IMEI);
			
			while (!cursor.isAfterLast())
			{
				final String licenseData = cursor.getString(licenseDataIndex);
				final String signature = cursor.getString(signatureIndex);
				final String imei = cursor.getString(imeiIndex);
				
				// The lock makes each write of the shared static field visible to other threads
				// that read it under the same lock.
				synchronized(LicenseUtility.class)
				{
					sIMEI = imei;
				}

				// The signature column is hex text decoded to bytes and checked over the license
				// text's default-charset bytes. A row with null data or a null signature is
				// skipped and logged the same way as a bad signature.
				if ((licenseData != null) && (signature != null) && MiscUtility.verifyDSASignature(net.renvifen.hamiapps.sdk.Constants.PUBLIC_KEY, 
						MiscUtility.hexStringToByteArray(signature), licenseData.getBytes()))
				{
					final LicenseInfo licenseInfo = new LicenseInfo();
					licenseInfo.parse(licenseData);
					licenseInfoList.add(licenseInfo);
				}
				else
				{
					if (Constants.LOG_ERROR) SDKLog.e(TAG, "signature error");
				}
				cursor.moveToNext();
			}
			// The cursor is closed on both branches once reading ends.
			cursor.close();
		}
		else
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return licenseInfoList;
	}
	
	public static ArrayList<LicenseInfo> getLicenseInfo(final Context context, final String applicationIdentifier, final int applicationVersionCode) throws AMNotFoundException
	{
		if (Constants.LOG_DEBUG) SDKLog.d(TAG, "getLicesneInfo()");
		// A null context, an empty identifier or a negative version code is rejected before any
		// query is made.
		if (context == null || applicationIdentifier == null || applicationIdentifier.length() <= 0 || applicationVersionCode < 0)
		{
			throw new IllegalArgumentException();
		}

		// For example, identifier "com.example.app" with version code 12 appends the path
		// "com.example.app/12" to LICENSE_CONTENT_URI.
		return getLicenseInfo(context, Uri.withAppendedPath(Constants.LICENSE_CONTENT_URI, applicationIdentifier + "/" + Integer.toString(applicationVersionCode)));
	}

	/**
	 * Returns true at the first entry that isValid accepts as an install license for this
	 * application and IMEI. An empty list gives false.
	 */
	public static boolean verifyLicense(final String applicationIdentifier, final String imei, final ArrayList<LicenseInfo> licenseInfoList)
	{
		if (Constants.LOG_DEBUG) SDKLog.d(TAG, "verifyLicense()");
		
		for (int i = 0; i < licenseInfoList.size(); i++)
		{
			if (licenseInfoList.get(i).isValid(applicationIdentifier, imei, LicenseInfo.INSTALL_LICENSE_TYPE))
			{
				return true;
			}
		}
		
		return false;
	}
}
