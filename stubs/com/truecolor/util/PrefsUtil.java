/*
 * Stand-in for the game platform's preferences helper: values kept in the app's
 * SharedPreferences.
 */
package com.truecolor.util;

import android.content.Context;

public class PrefsUtil {

	static final String PREFS = "truecolor_prefs";

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
