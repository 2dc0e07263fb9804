/*
 * Engine activity that publishes itself in the static mActivity, which the bridges reach through,
 * records the display density, and makes sure an "images" folder exists under the app's files
 * directory.
 */
package com.lanveria.made;

import android.os.Bundle;

import java.io.File;

import engine.LuaActivity;

/**
 * The game's activity on the Lua engine: the running game, its screen density and its image
 * folder.
 */
public class AppActivity extends LuaActivity {

	public static AppActivity mActivity;

	public static float density;

	/** Folder of the game's images, ending in "/". */
	public String mImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		density = getResources().getDisplayMetrics().density;
		File images = new File(getFilesDir(), "images");
		images.mkdirs();
		mImagePath = images.getAbsolutePath() + "/";
	}

	public String getImagePath() {
		return mImagePath;
	}
}
