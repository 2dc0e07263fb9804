/*
 * Static lookup of string resources by name, through the running activity.
 */
package com.lanveria.made;

/**
 * The game's activity as the Java side sees it.
 */
public class AppGame extends AppActivity {

	/**
	 * The string resource of that name.
	 */
	public static String GetString(String name) {
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException.
		int id = mActivity.getResources().getIdentifier(name, "string", mActivity.getPackageName());
		return mActivity.getString(id);
	}
}
