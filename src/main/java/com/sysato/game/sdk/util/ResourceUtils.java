/*
 * Looks up a string resource by its name at run time and hands out fresh view ids through
 * View.generateViewId.
 */
package com.sysato.game.sdk.util;

import android.content.Context;
import android.view.View;

public class ResourceUtils {

	/** A view id that no other view of the app uses. */
	public static int generateId() {
		return View.generateViewId();
	}

	/** The app's string resource of that name. */
	public static String getString(Context context, String name) {
		// getIdentifier gives 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
