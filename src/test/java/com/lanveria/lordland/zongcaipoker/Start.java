/*
 * A test with no assertions, whose printed output is its result. launch builds Launcher, prints
 * any dialog with its visible buttons and presses Exit, then answers any licence request with
 * RESULT_CANCELED. start calls launch before and after StoreApp.install so both branches print. It
 * then builds Game and prints what AppActivity, GodSDKHelper and the Lua stores hold.
 */
package com.lanveria.lordland.zongcaipoker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.lanveria.entity.godsdk.GodSDKHelper;
import com.lanveria.made.AppActivity;

import engine.LuaActivity;

import net.renvifen.hamiapps.am.StoreApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start under Robolectric, its host here: launches Launcher as the system would and
 * prints what the screen shows, then starts Game behind the licence check and prints what it set
 * going. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private static Launcher launch(String title) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Launcher launcher = Robolectric.buildActivity(Launcher.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== Launcher, " + title);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With the store app installed no dialog is shown, so the latest one may be null or
		// already dismissed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle());
			System.out.println("  " + shadowOf(dialog).getMessage());
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
				Button button = dialog.getButton(which);
				// Only visible buttons are printed, because an AlertDialog can hold buttons it
				// does not show.
				if (button != null && button.getVisibility() == Button.VISIBLE) {
					System.out.println("  [" + button.getText() + "]");
				}
			}
			System.out.println("pressing Exit");
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		ShadowActivity.IntentForResult asked = shadowOf(launcher).getNextStartedActivityForResult();
		// Null when the launcher asked no activity for a result, as on the no-store-app path.
		if (asked != null) {
			System.out.println("started for a result: " + asked.intent + " " + asked.intent.getExtras());
			System.out.println("the store app answers: no licence");
			shadowOf(launcher).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		}
		System.out.println("finishing: " + launcher.isFinishing());
		return launcher;
	}

	@Test
	public void start() {
		launch("no store app installed");
		// The install persists for the rest of this test, so the second launch takes the licence
		// path.
		StoreApp.install();
		launch("the store app stand-in installed");

		System.out.println("== Game (behind the licence check)");
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("running game: " + (AppActivity.mActivity == game));
		System.out.println("image folder: " + game.getImagePath());
		System.out.println("app_name: " + Game.GetString("app_name"));
		GodSDKHelper helper = GodSDKHelper.getInstance();
		System.out.println("godsdk login tags: " + helper.getSupportLoginTagsForLua() + ", default " + helper.getDefaultLoginTagsForLua());
		System.out.println("godsdk pmodes: " + helper.getSupportingPmodesForLua() + ", channel " + helper.getChannelSymbol(game));
		// The Lua stores are not cleared first, so what is printed includes everything written
		// since the test began.
		System.out.println("Lua calls: " + LuaActivity.luaCalls);
		System.out.println("dict tables: " + LuaActivity.dicts);
	}
}
