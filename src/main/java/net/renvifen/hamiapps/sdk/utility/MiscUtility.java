/*
 * Static helpers used by the SDK: checkValidAM confirms that the package named by
 * Constants.AM_PACKAGE_NAME is installed with the expected signing certificate and a high enough
 * version code, while the other methods read device details such as screen size, launch mode,
 * IMEI, IMSI, network operator and GSM cell data, and verifyDSASignature checks a DSA signature.
 * The methods share no mutable state; the only fields are constants captured once when the class
 * loads. The IMEI, IMSI, CID and LAC getters check the needed permission themselves, and all
 * telephony getters return null rather than throw when the service or the data is missing. Every
 * method emits a debug log line first when LOG_DEBUG is on.
 */
package net.renvifen.hamiapps.sdk.utility;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.Display;
import android.view.WindowManager;

import java.security.PublicKey;
import java.security.Signature;

import net.renvifen.hamiapps.sdk.exception.AMNeedUpdateException;
import net.renvifen.hamiapps.sdk.exception.AMNotFoundException;

/**
 * Utility class for miscellaneous operations.
 */
public class MiscUtility {
    /**
     * Tag passed to SDKLog, which appends the calling thread id to it.
     */
    private static final String TAG = "MiscUtility";
    /**
     * Read once at class load; Build.VERSION.SDK is the platform API level as a string, returned
     * unchanged by getSDKVersion.
     */
    private static final String sSDKVersion = Build.VERSION.SDK;
    private static final String sDeviceModel = Build.MODEL;

	/**
	 * Check if AM is valid, that is, if AM is installed with the expected signature and its version
	 * is recent enough. Note that only the lower bound is checked.
	 *
	 * @param context		The context to check
	 * @param minVersionCode minimum AM version code to check
	 * @throws AMNotFoundException if AM not found
	 * @throws AMNeedUpdateException if the version of AM doesn't meet the minimum requirement.
	 */
    public static void checkValidAM(Context context, int minVersionCode) throws AMNotFoundException, AMNeedUpdateException {
        if (net.renvifen.hamiapps.sdk.license.Constants.LOG_DEBUG) {
        	SDKLog.d(TAG, "checkValidAM()");
        }
        
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        boolean valid = false;
        try {
        	// GET_SIGNATURES makes the returned PackageInfo carry the package's signing
        	// certificates, which the loop below needs.
        	pi = pm.getPackageInfo(net.renvifen.hamiapps.sdk.Constants.AM_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException e) {
        	if (net.renvifen.hamiapps.sdk.license.Constants.LOG_ERROR) {
        		SDKLog.e(TAG, e.toString());
        	}
        	// A missing package is reported as AMNotFoundException, the same as a wrong signature
        	// below, so callers cannot tell the two apart.
        	throw new AMNotFoundException();
        }
        
        // Accepts the package if any one of its certificates, rendered as a hex-char string by
        // toCharsString, matches Constants.SIGNATURE exactly; compareTo returning 0 is plain
        // string equality.
        for (int i = 0; i < pi.signatures.length; i++) {
        	if (pi.signatures[i].toCharsString().compareTo(net.renvifen.hamiapps.sdk.Constants.SIGNATURE) == 0) {
        		valid = true;
                break;
        	}
        }
        // Installed but signed with a different certificate counts as not found.
        if (!valid) {
        	throw new AMNotFoundException();
        }
        
        // If minVersionCode < 0, means that this check is skipped.
        if (minVersionCode >= 0 && pi.versionCode < minVersionCode) {
        	// With minVersionCode 5 and an installed versionCode of 4 this throws; a versionCode
        	// of 5 or more passes.
        	throw new AMNeedUpdateException();
        }
    }

    /**
     * Get the GSM Cell ID, returns null if error occurs.
     * @param context The context used to access these information.
     * @return The CID retrieved.
     */
    public static String getCID(Context context) {
        if (net.renvifen.hamiapps.sdk.license.Constants.LOG_DEBUG) {
            SDKLog.d(TAG, "getCID()");
        }
        String cid = null;
        // Either location permission suffices; with neither, the lookup is skipped and null is
        // returned.
        if ((context.checkPermission("android.permission.ACCESS_COARSE_LOCATION", Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) ||
            (context.checkPermission("android.permission.ACCESS_FINE_LOCATION", Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm == null) {
            	return null;
            }
            else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            	// Cell data is read only on GSM phones; other phone types leave cid null.
            	CellLocation cl = tm.getCellLocation();
            	if ((cl != null) && (cl instanceof GsmCellLocation)) {
            		// The integer cell id is returned as decimal text, e.g. 1234 becomes "1234".
            		cid = Integer.toString(((GsmCellLocation)cl).getCid());
            	}
            }
        }
        return cid;
    }

    public static String getDeviceModel() {
        if (net.renvifen.hamiapps.sdk.license.Constants.LOG_DEBUG) {
            SDKLog.d(TAG, "getDeviceModel()");
        }
        return sDeviceModel;
    }

    public static int getDisplayHeight(Context context) {
        if (net.renvifen.hamiapps.sdk.license.Constants.LOG_DEBUG) {
            SDKLog.d(TAG, "getDisplayWidth()");
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();

        // Returns the larger dimension so the result does not depend on orientation: a 480x800
        // display gives 800 in both portrait and landscape.
        return (h >= w) ? h : w;
    }

    public static int getDisplayWidth(Context context) {
        if (net.renvifen.hamiapps.sdk.license.Constants.LOG_DEBUG) {
            SDKLog.d(TAG, "getDisplayWidth()");
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();

        // Returns the smaller dimension; the same 480x800 display gives 480 in either orientation.
        return (w <= h) ? w : h;
    }

    /**
     * Get the device's IMEI, returns null if error occurs.
     * @param context The context used to access these information.
     * @return The IMEI retrieved.
     */
    public static String getIMEI(Context context) {
        if (net.renvifen.hamiapps.sdk.license.Constants.LOG_DEBUG) {
            SDKLog.d(TAG, "getIMEI()");
        }
        String imei = null;
        // Needs READ_PHONE_STATE; without it, or without a TelephonyManager, the result is null.
        if (context.checkPermission("android.permission.READ_PHONE_STATE", Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
            	// getDeviceId may itself return null, which passes through unchanged.
            	imei = tm.getDeviceId();
            }
        }
        return imei;
    }

    /**
     * Get the SIM Card's IMSI, returns null if error occurs.
     * @param context The context used to access these information.
     * @return The IMSI retrieved.
     */
    public static String getIMSI(Context context) {
        if (net.renvifen.hamiapps.sdk.license.Constants.LOG_DEBUG) {
            SDKLog.d(TAG, "getIMSI()");
        }
        String imsi = null;
        // Same READ_PHONE_STATE gate as getIMEI; getSubscriberId is read only when it is granted.
        if (context.checkPermission("android.permission.READ_PHONE_STATE", Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
            	imsi = tm.getSubscriberId();
            }
        }
        return imsi;
    }

    /**
     * Get the Location Area Code (LAC), returns null if error occurs.
     * @param context The context used to access these information.
     * @return The LAC retrieved.
     */
    public static String getLAC(Context context) {
        if (net.renvifen.hamiapps.sdk.license.Constants.LOG_DEBUG) {
            SDKLog.d(TAG, "getLAC()");
        }
        String lac = null;
        // Same permission and GSM gating as getCID; only the area code is read from the
        // GsmCellLocation.
        if ((context.checkPermission("android.permission.ACCESS_COARSE_LOCATION", Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) ||
            (context.checkPermission("android.permission.ACCESS_FINE_LOCATION", Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm == null) {
            	return null;
            }
            else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            	CellLocation cl = tm.getCellLocation();
            	if ((cl != null) && (cl instanceof GsmCellLocation)) {
            		lac = Integer.toString(((GsmCellLocation)cl).getLac());
            	}
            }
        }
        return lac;
    }

    public static int getLaunchMode(Activity activity) throws PackageManager.NameNotFoundException {
        if (net.renvifen.hamiapps.sdk.license.Constants.LOG_DEBUG) {
            SDKLog.d(TAG, "getLaunchMode()");
        }
        // launchMode comes from the activity's manifest entry as an ActivityInfo constant; flags 0
        // asks for no extra metadata.
        return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode;
    }

    public static int getLaunchMode(Context context, Class cls) throws PackageManager.NameNotFoundException {
        if (net.renvifen.hamiapps.sdk.license.Constants.LOG_DEBUG) {
            SDKLog.d(TAG, "getLaunchMode()");
        }
        // Builds the component from the context's package and the given class;
        // NameNotFoundException is thrown if that class is not declared as an activity in the
        // package.
        ComponentName cn = new ComponentName(context, cls);
        return context.getPackageManager().getActivityInfo(cn, 0).launchMode;
    }

    /**
     * Get the Mobile Country Code (MCC) of the current network, returns null if error occurs.
     * @param context The context used to access these information.
     * @return The MCC retrieved.
     */
    public static String getMCC(Context context) {
        if (net.renvifen.hamiapps.sdk.license.Constants.LOG_DEBUG) {
            SDKLog.d(TAG, "getMCC()");
        }
        String mcc = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null) {
        	return null;
        }
        else if (tm.getPhoneType() ==TelephonyManager.PHONE_TYPE_GSM) {
        	// The operator string is the MCC followed by the MNC, so "12345" gives "123"; strings
        	// shorter than three characters and non-GSM phones give null.
        	String net = tm.getNetworkOperator();
        	if ((net != null) && (net.length() >= 3)) {
        		mcc = net.substring(0, 3);
        	}
        }
        return mcc;
    }

    /**
     * Get the Mobile Network Code (MNC) of the current network, returns null if error occurs.
     * @param context The context used to access these information.
     * @return The MNC retrieved.
     */
    public static String getMNC(Context context) {
        if (net.renvifen.hamiapps.sdk.license.Constants.LOG_DEBUG) {
            SDKLog.d(TAG, "getMNC()");
        }
        String mnc = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
        	String net = tm.getNetworkOperator();
        	// Everything after the three-digit MCC is taken as the MNC: "12345" gives "45", while
        	// "123" is too short and gives null.
        	if ((net != null) && (net.length() >= 4)) {
        		mnc = net.substring(3);
        	}
        }
        return mnc;
    }

    public static String getMobileNetworkType(Context context) {
        if (net.renvifen.hamiapps.sdk.license.Constants.LOG_DEBUG) {
            SDKLog.d(TAG, "getMobileNetworkType()");
        }
        String networkType = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
        	int t = tm.getNetworkType();
            // Maps the network type constant to a fixed label; NETWORK_TYPE_UNKNOWN becomes
            // "UNKNOWN" and any value not listed becomes "OTHERS".
            networkType = ((t == TelephonyManager.NETWORK_TYPE_GPRS) ? new String("GPRS") :
				          ((t == TelephonyManager.NETWORK_TYPE_EDGE) ? new String("EDGE") :
				          ((t == TelephonyManager.NETWORK_TYPE_UMTS) ? new String("UMTS") :
				          ((t == TelephonyManager.NETWORK_TYPE_1xRTT) ? new String("1xRTT") :
				          ((t == TelephonyManager.NETWORK_TYPE_CDMA) ? new String("CDMA") :
                          ((t == TelephonyManager.NETWORK_TYPE_EVDO_0) ? new String("EVDO_0"):
                          ((t == TelephonyManager.NETWORK_TYPE_EVDO_A) ? new String("EVDO_A"):
				          ((t == TelephonyManager.NETWORK_TYPE_UNKNOWN) ? new String("UNKNOWN") :
				          new String("OTHERS")))))))));
        }
        return networkType;
    }

    public static String getSDKVersion() {
        if (net.renvifen.hamiapps.sdk.license.Constants.LOG_DEBUG) {
            SDKLog.d(TAG, "getSDKVersion()");
        }
        return sSDKVersion;
    }

    public static byte[] hexStringToByteArray(String s) {
        if (net.renvifen.hamiapps.sdk.license.Constants.LOG_DEBUG) {
            SDKLog.d(TAG, "hexStringToByteArray()");
        }
    	// Each output byte takes two hex digits, so an odd-length string loses its last character;
    	// "0aFF" yields {10, -1}, and a non-hex pair makes Integer.parseInt throw
    	// NumberFormatException.
    	byte[] data = new byte[s.length() / 2];

    	for (int i = 0; i < data.length; i++) {
    		// parseInt yields 0..255 for each pair, and the cast wraps values above 127 to
    		// negative bytes, e.g. 255 becomes -1.
    		data[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
    	}
    	return data;
    }

    /**
     * Synchronized on the class, so concurrent callers verify one at a time.
     */
    public static synchronized boolean verifyDSASignature(PublicKey publicKey, byte[] signature, byte[] data) {
        if (net.renvifen.hamiapps.sdk.license.Constants.LOG_DEBUG) {
            SDKLog.d(TAG, "verifyDSASignature()");
        }
    	boolean verified = false;
    	// A null argument short-circuits to false without touching the crypto provider.
    	if ((signature != null) && (data != null) && (publicKey != null)) {
    		try {
    			// A fresh Signature per call keeps no state between verifications.
    			Signature sig = Signature.getInstance("DSA");
    			sig.initVerify(publicKey);
    			sig.update(data);
    			verified = sig.verify(signature);
    		}
    		catch (Exception e) {
    			// Any failure, such as an unsupported algorithm, an unusable key or a malformed
    			// signature encoding, is logged and reported as false rather than thrown.
    			if (net.renvifen.hamiapps.sdk.license.Constants.LOG_ERROR) {
                    SDKLog.e(TAG, e.toString());
                }
    		}
    	}
    	return verified;
    }
}
