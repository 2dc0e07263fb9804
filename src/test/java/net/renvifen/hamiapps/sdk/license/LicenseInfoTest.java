/*
 * Parses licence text made of newline-separated key=value lines into LicenseInfo and checks
 * isValid, which requires the package name, IMEI and licence type to match together. parse builds
 * a fresh LicenseInfo for each text, so no state passes between cases. Text that does not parse, a
 * non-numeric licenseType, or null must each leave a LicenseInfo that isValid refuses.
 */
package net.renvifen.hamiapps.sdk.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LicenseInfoTest {

	private static LicenseInfo parse(String text) {
		LicenseInfo info = new LicenseInfo();
		info.parse(text);
		return info;
	}

	@Test
	public void aLicenceForThisPackageDeviceAndInstallTypeIsValid() {
		LicenseInfo info = parse("packageName=a.b\nimei=123\nlicenseType=0");
		assertTrue(info.isValid("a.b", "123", LicenseInfo.INSTALL_LICENSE_TYPE));
	}

	@Test
	public void eachWrongFieldIsRefused() {
		LicenseInfo info = parse("packageName=a.b\nimei=123\nlicenseType=0");
		assertFalse(info.isValid("a.c", "123", 0));
		assertFalse(info.isValid("a.b", "124", 0));
		assertFalse(info.isValid("a.b", "123", 1));
		assertFalse(info.isValid("a.b", null, 0));
	}

	@Test
	public void textThatDoesNotParseIsRefused() {
		assertFalse(parse("not a licence").isValid("a.b", "123", 0));
		assertFalse(parse("packageName=a.b\nimei=123\nlicenseType=x").isValid("a.b", "123", 0));
		assertFalse(parse(null).isValid("a.b", "123", 0));
	}
}
