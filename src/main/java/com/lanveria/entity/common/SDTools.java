/*
 * Checks for and writes PNG files named name + ".png" inside a folder given as a path, creating
 * the folder when saving.
 */
package com.lanveria.entity.common;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The game's pictures in a folder, each a PNG named name + ".png".
 */
public class SDTools {

	public static boolean isExist(Context context, String folder, String name) {
		// isFile is false both for a missing path and for a directory with that name.
		return new File(folder, name + ".png").isFile();
	}

	/** Saves the picture; false when it could not be written. */
	public static boolean saveBitmap(Context context, String folder, String name, Bitmap bitmap) {
		File dir = new File(folder);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// The quality value has no effect on lossless PNG. The result is compress's own
			// success flag, and the stream is closed either way.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		}
	}
}
