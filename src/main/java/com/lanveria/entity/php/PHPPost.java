/*
 * Downloads a picture over HTTP and decodes it into a Bitmap. It returns null instead of throwing
 * for a null URL, a network error, a non-200 reply or non-image content.
 */
package com.lanveria.entity.php;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PHPPost {

	/** The picture at url, or null when it can't be had or is no picture. */
	public static Bitmap loadPic(String url) {
		if (url == null) {
			return null;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				String type = connection.getContentType();
				// A missing Content-Type is let through; decodeStream then returns null itself if
				// the bytes are not an image.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK || (type != null && !type.startsWith("image/"))) {
					return null;
				}
				try (InputStream in = connection.getInputStream()) {
					return BitmapFactory.decodeStream(in);
				}
			} finally {
				// Disconnect runs on every path after the stream has closed, including the early
				// null return.
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
