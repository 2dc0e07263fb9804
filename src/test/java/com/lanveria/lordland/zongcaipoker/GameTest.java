/*
 * Checks that Game on start makes itself AppActivity.mActivity, creates its image folder and
 * serves string resources by name through AppGame.GetString. It also checks that an
 * install-referrer broadcast sent before the game ever ran has been kept in both
 * PayConfig.referrer and the truecolor_prefs preferences.
 */
package com.lanveria.lordland.zongcaipoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.truecolor.util.PayConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void gameStartsWithItsImageFolderStringsAndTheInstallReferrer() {
		// The install referrer comes before the game's first run.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=early_bird"));
		// Idling delivers the broadcast before the game is built.
		shadowOf(Looper.getMainLooper()).idle();
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		assertSame(game, AppActivity.mActivity);
		assertTrue(new File(game.getImagePath()).isDirectory());
		assertEquals(game.getString(R.string.app_name), AppGame.GetString("app_name"));
		assertEquals("utm_source=early_bird", PayConfig.referrer);
		assertEquals("utm_source=early_bird",
				game.getSharedPreferences("truecolor_prefs", Context.MODE_PRIVATE).getString("referrer", null));
	}
}
