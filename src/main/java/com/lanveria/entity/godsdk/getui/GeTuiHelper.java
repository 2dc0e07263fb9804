/*
 * Reads the last push client id from the app-private "getui" shared preferences under "clientId",
 * returning null when no value has been stored.
 */
package com.lanveria.entity.godsdk.getui;

import android.content.Context;

/**
 * The push service's client id of this install, as the push service last gave it.
 */
public class GeTuiHelper {

	private static final String PREFS = "getui";
	private static final String KEY_CLIENT_ID = "clientId";

	/** The last client id saved, or null before the push service gave one. */
	public static String loadLastClientId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CLIENT_ID, null);
	}
}
