/*
 * Every action on a screen ends by idling the main looper, so posted work and started activities
 * settle before the test looks. opened takes the game's next started intent, checks its
 * auto_action extra and builds a SysatoActivity from it. type and press walk the decor view tree
 * depth first through views.
 */
package com.sysato.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Plays the player on the game platform's screens: opens the one the game started, types into its
 * fields, presses its buttons and Back.
 */
public final class Screens {

	private Screens() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The platform screen that game just started, opened as the system would. */
	public static SysatoActivity opened(Activity game, int action) {
		// Idling first lets the game's pending start run, so getNextStartedActivity finds its
		// intent.
		idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		// -1 is the default when auto_action is absent, so a missing extra fails as a mismatch.
		assertEquals(action, intent.getIntExtra("auto_action", -1));
		SysatoActivity screen = Robolectric.buildActivity(SysatoActivity.class, intent).setup().get();
		idle();
		return screen;
	}

	private static List<View> views(View view, List<View> found) {
		found.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	/**
	 * Texts go to EditText fields in tree order. Fewer texts than fields throws
	 * ArrayIndexOutOfBoundsException, and extra texts are ignored.
	 */
	public static void type(Activity screen, String... texts) {
		int i = 0;
		for (View view : views(screen.getWindow().getDecorView(), new ArrayList<View>())) {
			if (view instanceof EditText) {
				((EditText) view).setText(texts[i++]);
			}
		}
	}

	public static void press(Activity screen, String label) {
		for (View view : views(screen.getWindow().getDecorView(), new ArrayList<View>())) {
			// Only the first button whose text equals label exactly is clicked.
			if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
				view.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	public static void back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}
}
