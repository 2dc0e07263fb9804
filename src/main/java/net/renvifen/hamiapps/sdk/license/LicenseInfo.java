/*
 * Parses a licence's key=value text into three fields, then checks all three against the values
 * the caller expects.
 */
package net.renvifen.hamiapps.sdk.license;

/**
 * A licence as AM hands it over: lines of "key=value" naming the package, the device's IMEI and
 * the licence type, for example "packageName=a.b\nimei=123\nlicenseType=0".
 */
public class LicenseInfo {

	public static final int INSTALL_LICENSE_TYPE = LicenseUtility.INSTALL_LICENSE;

	private String mPackageName;
	private String mIMEI;
	/**
	 * -1 means there is no usable licence type; isValid rejects any negative value.
	 */
	private int mLicenseType = -1;

	/**
	 * Text that doesn't parse leaves the fields unset, so isValid refuses it.
	 */
	public void parse(String data) {
		// Reset first, so a reused object keeps nothing from earlier text.
		mPackageName = null;
		mIMEI = null;
		mLicenseType = -1;
		if (data == null) {
			return;
		}
		for (String line : data.split("\n")) {
			int eq = line.indexOf('=');
			if (eq < 0) {
				continue;
			}
			// The split is at the first '=', so a value may itself contain '='. Keys and values
			// are trimmed, so "imei = 123" reads as 123, and a repeated key keeps its last value.
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			if (key.equals("packageName")) {
				mPackageName = value;
			} else if (key.equals("imei")) {
				mIMEI = value;
			} else if (key.equals("licenseType")) {
				try {
					mLicenseType = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					mLicenseType = -1;
				}
			}
		}
	}

	public boolean isValid(String packageName, String imei, int licenseType) {
		return mPackageName != null && mPackageName.equals(packageName)
				&& mIMEI != null && mIMEI.equals(imei)
				&& mLicenseType >= 0 && mLicenseType == licenseType;
	}
}
