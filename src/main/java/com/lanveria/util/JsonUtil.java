/*
 * Renders a map as JSON text in toString, and gives an empty object for a null map.
 */
package com.lanveria.util;

import java.util.Map;

import org.json.JSONObject;

/**
 * A map as JSON text.
 */
public class JsonUtil {

	private final Map<?, ?> mMap;

	public JsonUtil(Map<?, ?> map) {
		mMap = map;
	}

	@Override
	public String toString() {
		return mMap == null ? "{}" : new JSONObject(mMap).toString();
	}
}
