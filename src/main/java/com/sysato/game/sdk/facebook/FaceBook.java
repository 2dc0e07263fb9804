/*
 * Logging out writes null under the preference key fb_token through PrefsUtil; the constructor
 * does nothing with the activity.
 */
package com.sysato.game.sdk.facebook;

import android.app.Activity;
import android.content.Context;

import com.truecolor.util.PrefsUtil;

/**
 * The platform's Facebook session, kept as a token in the platform's preferences.
 */
public class FaceBook {

	public FaceBook(Activity activity) {
	}

	/** Forgets the Facebook session. */
	public void logout(Context context) {
		PrefsUtil.putString(context, "fb_token", null);
	}
}
