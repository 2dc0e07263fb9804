package com.lanveria.lordland.zongcaipoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	private Launcher launch() {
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
		int width = launcher.getResources().getDisplayMetrics().widthPixels;
		int height = launcher.getResources().getDisplayMetrics().heightPixels;
		String url = page.getDataString();
		assertTrue(url, url.contains("apiLevel=" + Build.VERSION.SDK_INT));
		assertTrue(url, url.contains("resolution=" + Math.max(width, height) + "x" + Math.min(width, height)));
		assertTrue(url, url.endsWith("&modelName=" + URLEncoder.encode(Build.MODEL, "UTF-8")));
		assertTrue(launcher.isFinishing());
	}
}
