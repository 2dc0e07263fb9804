/*
 * Fetches a JSON answer over HTTP and picks named string values out of it, and pulls named query
 * parameters out of a URL. Both methods return an array parallel to keys, so values[i] always
 * belongs to keys[i]. Both fill absent keys with an empty string rather than null, so callers can
 * index and join the results without null checks.
 */
package com.ixvinix.pt.iap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Reads the IAP server's answers and the payment page's redirects. Values come back as sent;
 * the caller URL-decodes those that are encoded.
 */
public class IAPParam {

	/**
	 * Milliseconds, used for both the connect and the read timeout, so a stalled server makes the
	 * call throw after 15 seconds at either stage.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * GETs url and returns the values of keys from the server's answer, a JSON object; a missing
	 * key gives "".
	 */
	public String[] connectAA(String[] keys, String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The whole body is buffered before parsing because JSONObject needs the complete text. An
		// error status makes getInputStream throw, and that exception leaves the method after
		// disconnect has run.
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
		} finally {
			connection.disconnect();
		}
		// Decoded as UTF-8 whatever charset the response declares. Text that is not a JSON object
		// makes the constructor throw JSONException.
		JSONObject answer = new JSONObject(body.toString("UTF-8"));
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			values[i] = answer.optString(keys[i], "");
		}
		return values;
	}

	/**
	 * The values of the query parameters keys of url (after its "?"); a missing one gives "".
	 */
	public String[] getAndroidPara(String url, String[] keys) {
		String[] values = new String[keys.length];
		// Everything after the first '?' is the query. A URL with no '?' gives an empty query, so
		// every key comes back "".
		String query = url.indexOf('?') < 0 ? "" : url.substring(url.indexOf('?') + 1);
		for (int i = 0; i < keys.length; i++) {
			values[i] = "";
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				// eq > 0 skips pairs with no '=' and pairs that begin with '=', since neither has
				// a name. The first matching pair wins. Example: "a?x=1&y=&z" with keys {x, y, z}
				// gives "1", "" (present but empty) and "" (no '=').
				if (eq > 0 && pair.substring(0, eq).equals(keys[i])) {
					values[i] = pair.substring(eq + 1);
					break;
				}
			}
		}
		return values;
	}
}
