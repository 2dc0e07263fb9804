package com.lanveria.lordland.zongcaipoker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.lanveria.made.AppActivity;

import engine.LuaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start under Robolectric, its host here: launches Launcher as the system would and
 * prints what the screen shows, then starts Game behind the licence check and prints what it set
 * going. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Launcher launcher = Robolectric.buildActivity(Launcher.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== Launcher");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle());
			System.out.println("  " + shadowOf(dialog).getMessage());
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
				Button button = dialog.getButton(which);
				if (button != null && button.getVisibility() == Button.VISIBLE) {
					System.out.println("  [" + button.getText() + "]");
				}
			}
		}
		Intent started = shadowOf(launcher).getNextStartedActivity();
		System.out.println("started: " + (started == null ? "nothing" : started));
		System.out.println("finishing: " + launcher.isFinishing());

		System.out.println("== Game (behind the licence check)");
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("running game: " + (AppActivity.mActivity == game));
		System.out.println("image folder: " + game.getImagePath());
		System.out.println("app_name: " + Game.GetString("app_name"));
		System.out.println("Lua calls: " + LuaActivity.luaCalls);
		System.out.println("dict tables: " + LuaActivity.dicts);
	}
}
