/*
 * Checks LicenseService with and without a store package installed through StoreApp. The
 * synchronous hasLocalLicense throws AMNotFoundException when there is no store, while the
 * callback form reports error codes instead. askAsync turns the callback into a value by passing
 * the answer through a one-slot blocking queue, records the thread the answer ran on, and destroys
 * the service afterwards. The licence-extras and remote-check-intent tests need no store
 * installed.
 */
package net.renvifen.hamiapps.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import net.renvifen.hamiapps.am.AMStoreService;
import net.renvifen.hamiapps.am.StoreApp;
import net.renvifen.hamiapps.sdk.exception.AMNotFoundException;
import net.renvifen.hamiapps.sdk.license.LocalLicenseCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LicenseServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Asks for the local licence asynchronously and returns "result:…" or "error:…", and the thread. */
	private String[] askAsync() throws InterruptedException {
		// Capacity one is enough because exactly one callback is expected; a second would make add
		// throw IllegalStateException.
		final BlockingQueue<String[]> answers = new ArrayBlockingQueue<String[]>(1);
		LicenseService service = new LicenseService(context);
		service.hasLocalLicense("n1", new LocalLicenseCallback() {
			public void onResult(String nonce, boolean hasLicense) {
				answers.add(new String[] { nonce + " result:" + hasLicense, Thread.currentThread().getName() });
			}

			public void onError(String nonce, int errorCode) {
				answers.add(new String[] { nonce + " error:" + errorCode, Thread.currentThread().getName() });
			}
		});
		// poll returns null after ten seconds with no answer, and the caller then fails with a
		// NullPointerException on answer[0].
		String[] answer = answers.poll(10, TimeUnit.SECONDS);
		service.destroy();
		return answer;
	}

	@Test
	public void withTheStoreAppNoLocalLicenceIsFound() throws Exception {
		StoreApp.install();
		// With the store present, the result is "no licence", not an error.
		assertFalse(new LicenseService(context).hasLocalLicense());
		// Opted in to passing with no data network: with Wi-Fi up the check still refuses.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(new LicenseService(context).hasLocalLicense(true));
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network at all, the opted-in check passes.
		assertTrue(new LicenseService(context).hasLocalLicense(true));
		String[] answer = askAsync();
		assertEquals("n1 result:false", answer[0]);
		assertNotSame(Looper.getMainLooper().getThread().getName(), answer[1]);
	}

	@Test
	public void withNoStoreAppOrATooOldOneTheCheckFails() throws Exception {
		try {
			new LicenseService(context).hasLocalLicense();
			fail();
		} catch (AMNotFoundException expected) {
		}
		// With no store package the callback reports error 2, and a store at version 9 reports 3,
		// so a store that is installed but too old is told apart from a missing one.
		assertEquals("n1 error:2", askAsync()[0]);
		StoreApp.install(9, Constants.SIGNATURE, new AMStoreService().onBind(null));
		assertEquals("n1 error:3", askAsync()[0]);
	}

	@Test
	public void extrasThatDoNotVerifyAreNoLicence() {
		Bundle extras = new Bundle();
		// Licence data that would match this package and IMEI still fails with no signature; a
		// signature that does not verify fails too, and so do null extras.
		extras.putString(Constants.KEY_STRING_LICENSE_DATA, "packageName=" + context.getPackageName() + "\nimei=1\nlicenseType=0");
		extras.putString(Constants.KEY_STRING_IMEI, "1");
		assertFalse(LicenseService.hasValidLicense(context, extras));
		extras.putString(Constants.KEY_STRING_LICENSE_SIGNATURE, "302c02140102030405060708090a0b0c0d0e0f101112131402140102030405060708090a0b0c0d0e0f1011121314");
		assertFalse(LicenseService.hasValidLicense(context, extras));
		assertFalse(LicenseService.hasValidLicense(context, null));
	}

	@Test
	public void theRemoteCheckIntentNamesTheLicenceActivity() {
		Intent intent = LicenseService.getRemoteLicenseCheckIntent(context);
		assertEquals(Constants.AM_LICENSE_ACTIVITY, intent.getComponent().getClassName());
		assertEquals(Constants.ACTION_CHECK_LICENSE, intent.getAction());
		assertEquals(context.getPackageName(), intent.getStringExtra(Constants.KEY_STRING_PACKAGE_NAME));
		// Only the presence of the SDK version extra is checked, not its value.
		assertTrue(intent.hasExtra(Constants.KEY_INT_SDK_VERSION));
	}
}
