/*
 * Stand-in for the game platform's pay settings: the signed-in player and where the app came
 * from, kept in SharedPreferences once init has named the app.
 */
package com.truecolor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PayConfig {

	/** The signed-in player's id; null or empty when nobody is signed in. */
	public static String userId;
	public static String userLevel;
	public static String serverId;
	public static String referrer;

	private static SharedPreferences sPrefs;

	/**
	 * Reads the values that the app's preferences keep. A referrer received before init (the
	 * install broadcast comes before the game's first run) is kept and saved.
	 */
	public static synchronized void init(Context context) {
		sPrefs = context.getApplicationContext().getSharedPreferences(PrefsUtil.PREFS, Context.MODE_PRIVATE);
		userId = sPrefs.getString("user_id", null);
		userLevel = sPrefs.getString("user_level", null);
		serverId = sPrefs.getString("server_id", null);
		if (referrer != null) {
			save("referrer", referrer);
		} else {
			referrer = sPrefs.getString("referrer", null);
		}
	}

	private static void save(String key, String value) {
		if (sPrefs != null) {
			sPrefs.edit().putString(key, value).apply();
		}
	}

	public static void setUserId(String id) {
		userId = id;
		save("user_id", id);
	}

	public static void setUserLevel(String level) {
		userLevel = level;
		save("user_level", level);
	}

	public static void setServerId(String id) {
		serverId = id;
		save("server_id", id);
	}

	public static void setReferrer(String value) {
		referrer = value;
		save("referrer", value);
	}
}
