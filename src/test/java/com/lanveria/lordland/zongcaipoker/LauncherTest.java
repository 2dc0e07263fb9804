/*
 * Tests Launcher's check for the store app before the game starts. With no store app, or one
 * signed otherwise, a dialog offers Continue, which opens a download page, or Exit. With a current
 * store app the launcher asks that app's licence activity for a result. With an old one it starts
 * the app's update activity. StoreApp.install sets up the installed store app each test needs, and
 * every path ends with the launcher finishing.
 */
package com.lanveria.lordland.zongcaipoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import java.net.URLEncoder;

import net.renvifen.hamiapps.am.AMStoreService;
import net.renvifen.hamiapps.am.StoreApp;
import net.renvifen.hamiapps.sdk.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	private Launcher launch() {
		// Built with the MAIN/LAUNCHER intent, as a start from the home screen would be.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(Launcher.class, intent).setup().get();
	}

	@Test
	public void withNoStoreAppTheStoreAppMissingDialogShowsAndExitCloses() {
		Launcher launcher = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shown = shadowOf(dialog);
		assertEquals("Store app needed", shown.getTitle().toString());
		assertTrue(shown.getMessage().toString().startsWith("This game needs the store app"));
		assertEquals("Continue", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void backClosesTheApp() {
		Launcher launcher = launch();
		// Back on the dialog closes the whole app, not just the dialog.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void continueOpensTheStoreAppDownloadPage() throws Exception {
		Launcher launcher = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent page = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The resolution is written long side first: for example, an 800-pixel-tall,
		// 480-pixel-wide screen gives "800x480" in either orientation.
		int width = launcher.getResources().getDisplayMetrics().widthPixels;
		int height = launcher.getResources().getDisplayMetrics().heightPixels;
		String url = page.getDataString();
		assertTrue(url, url.contains("apiLevel=" + Build.VERSION.SDK_INT));
		assertTrue(url, url.contains("resolution=" + Math.max(width, height) + "x" + Math.min(width, height)));
		// modelName is URL-encoded and must be the last parameter in the URL.
		assertTrue(url, url.endsWith("&modelName=" + URLEncoder.encode(Build.MODEL, "UTF-8")));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void withTheStoreAppAndNoLicenceItsLicenceActivityAnswersAndTheAppCloses() {
		// Installed with no arguments, the store app counts as present and current, so the licence
		// activity is asked instead of the dialog shown.
		StoreApp.install();
		Launcher launcher = launch();
		ShadowActivity.IntentForResult asked = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(Constants.AM_LICENSE_ACTIVITY, asked.intent.getComponent().getClassName());
		assertEquals(launcher.getPackageName(), asked.intent.getStringExtra(Constants.KEY_STRING_PACKAGE_NAME));
		assertEquals(Constants.VERSION, asked.intent.getIntExtra(Constants.KEY_INT_SDK_VERSION, -1));
		// The licence request carries the package name, the SDK version and licence type 0; a
		// cancelled result finishes the launcher.
		assertEquals(0, asked.intent.getIntExtra(Constants.KEY_INT_LICENSE_TYPE, -1));
		shadowOf(launcher).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void aTooOldStoreAppIsAskedToUpdate() {
		// Version 9 with the expected signature is treated as too old, so the update activity
		// starts.
		StoreApp.install(9, Constants.SIGNATURE, new AMStoreService().onBind(null));
		Launcher launcher = launch();
		assertEquals(Constants.AM_UPDATE_AM_ACTIVITY, shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void aStoreAppSignedOtherwiseCountsAsMissing() {
		// Even at the current version, a signature other than Constants.SIGNATURE makes the
		// launcher show the missing-app dialog.
		StoreApp.install(StoreApp.CURRENT_VERSION, "0102", new AMStoreService().onBind(null));
		launch();
		assertEquals("Store app needed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
