/*
 * Gathers the fixed values the SDK needs to talk to the store app. These are the logging switches,
 * the SDK version, the component and action names built on AM's package name, the extras keys its
 * intents carry, and the data used to check that AM and its licences are genuine. Only PUBLIC_KEY
 * is computed, once when the class loads, by decodePublicKey.
 */
package net.renvifen.hamiapps.sdk;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Names the SDK shares with the store app (AM): its package, components, actions and extras keys.
 */
public final class Constants {

	/**
	 * Constant switches for the SDK's logging: error logs are on, debug and verbose logs are off.
	 */
	public static final boolean LOG_DEBUG = false;
	public static final boolean LOG_ERROR = true;
	public static final boolean LOG_VERBOSE = false;

	/**
	 * This SDK's version, sent to AM with every request.
	 */
	public static final int VERSION = 1;

	/**
	 * Every component and action name below is this package name plus a suffix, so all of them
	 * follow it if it changes.
	 */
	public static final String AM_PACKAGE_NAME = "net.renvifen.hamiapps.am";
	public static final String AM_LICENSE_ACTIVITY = AM_PACKAGE_NAME + ".LicenseActivity";
	public static final String AM_UPDATE_AM_ACTIVITY = AM_PACKAGE_NAME + ".UpdateActivity";
	public static final String AM_STORE_ACTIVITY = AM_PACKAGE_NAME + ".StoreActivity";
	public static final String AM_STORE_SERVICE = AM_PACKAGE_NAME + ".StoreService";
	public static final String AM_USAGE_RECEIVER = AM_PACKAGE_NAME + ".UsageReceiver";

	public static final String ACTION_CHECK_LICENSE = AM_PACKAGE_NAME + ".action.CHECK_LICENSE";
	public static final String ACTION_UPDATE_AM = AM_PACKAGE_NAME + ".action.UPDATE_AM";
	public static final String ACTION_APP_LAUNCH = AM_PACKAGE_NAME + ".action.APP_LAUNCH";
	public static final String ACTION_IN_APP_PURCHASE = AM_PACKAGE_NAME + ".action.IN_APP_PURCHASE";

	/**
	 * Extras keys. The type in each name (INT, STRING, STRING_ARRAY) is the type of the value
	 * stored under that key.
	 */
	public static final String KEY_INT_SDK_VERSION = "sdkVersion";
	public static final String KEY_INT_LICENSE_TYPE = "licenseType";
	public static final String KEY_INT_VERSION_CODE = "versionCode";
	public static final String KEY_INT_QUANTITY = "quantity";
	public static final String KEY_STRING_PACKAGE_NAME = "packageName";
	public static final String KEY_STRING_IMEI = "imei";
	public static final String KEY_STRING_LICENSE_DATA = "licenseData";
	public static final String KEY_STRING_LICENSE_SIGNATURE = "licenseSignature";
	public static final String KEY_STRING_PRODUCT_IDENTIFIER = "productIdentifier";
	public static final String KEY_STRING_ARRAY_PRODUCT_IDETIFIERS = "productIdentifiers";
	public static final String KEY_STRING_TRANSACTION_IDENTIFIER = "transactionIdentifier";
	public static final String KEY_STRING_RECEIPT = "receipt";
	public static final String KEY_STRING_DATE = "date";
	public static final String KEY_STRING_REFUND_DUE_DATE = "refundDueDate";

	/**
	 * Where the store app can be downloaded; the query parameters follow directly.
	 */
	public static final String GET_AM_URL = "https://am.invalid/download?";

	/**
	 * Hex text of AM's signing certificate, as Signature.toCharsString() gives it.
	 */
	public static final String SIGNATURE = "308201a830820111a00302010202045aa5c3e1300d06092a864886f70d0101050500";

	/**
	 * Verifies licence data that AM signed. Its private half was never kept.
	 */
	public static final PublicKey PUBLIC_KEY = decodePublicKey(
			"MIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BYHPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+ZxBxCBgLRJFnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYQAAoGAIpa10fhdRbuBColx6P8qDAgtX69o4O5yo9Wef96wZNDMLVe2n6oa/UXmNdg7GLy+rbbdiLCtSAxqJ1II38ThkWnQBUyAstzdMhdLVe4anfeVTS+4X2Fa6c1wVLTFrwFXJnjqUn2W3NbBx/msAEAVaXA3MVDLVRTe4rhSzPympJ8=");

	/**
	 * Private, so the class is never instantiated and only holds constants.
	 */
	private Constants() {
	}

	/**
	 * Decodes Base64 text into X.509 SubjectPublicKeyInfo bytes and builds a DSA public key from
	 * them. Any failure becomes IllegalStateException, so a bad key stops class initialisation.
	 * Later uses of Constants then fail with ExceptionInInitializerError or NoClassDefFoundError.
	 */
	private static PublicKey decodePublicKey(String base64) {
		try {
			return KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
