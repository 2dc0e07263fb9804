/*
 * Makes the store package visible to the SDK code: install records a PackageInfo with the given
 * version code and signature, registers AMProvider under its authority, and maps the store service
 * component to the given binder. The no-argument form uses CURRENT_VERSION, Constants.SIGNATURE
 * and a binder from a fresh AMStoreService. Tests pass a lower version or their own stub to drive
 * the failure paths.
 */
package net.renvifen.hamiapps.am;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;


import net.renvifen.hamiapps.sdk.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Puts the store app stand-in on the Robolectric device: installs its package, registers its
 * provider under its authority and binds its store service, for the start and the tests.
 */
public final class StoreApp {

	/** AM's version code, high enough for the licence check and the store. */
	public static final int CURRENT_VERSION = 20;

	private StoreApp() {
	}

	public static void install() {
		install(CURRENT_VERSION, Constants.SIGNATURE, new AMStoreService().onBind(null));
	}

	public static void install(int versionCode, String signature, IBinder storeService) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = Constants.AM_PACKAGE_NAME;
		info.versionCode = versionCode;
		info.signatures = new Signature[] { new Signature(signature) };
		shadowOf(app.getPackageManager()).installPackage(info);
		Robolectric.setupContentProvider(AMProvider.class, AMProvider.AUTHORITY);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(Constants.AM_PACKAGE_NAME, Constants.AM_STORE_SERVICE), storeService);
	}
}
