package com.lanveria.lordland.zongcaipoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void gameStartsWithItsImageFolderAndStrings() {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		assertSame(game, AppActivity.mActivity);
		assertTrue(new File(game.getImagePath()).isDirectory());
		assertEquals(game.getString(R.string.app_name), AppGame.GetString("app_name"));
	}
}
