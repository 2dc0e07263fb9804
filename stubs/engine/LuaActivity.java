/*
 * Stand-in for the Lua game engine's activity, which is not part of this project. It keeps the
 * dict tables that Java and Lua share in memory, runs Lua-thread work on the main looper, and
 * logs and keeps each call_lua with its function name (the game's Lua scripts are not here).
 */
package engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuaActivity extends Activity {

	private static final String TAG = "LuaEngine";

	/** The dict tables by name, each a map of key to value. */
	public static final Map<String, Map<String, Object>> dicts = new HashMap<String, Map<String, Object>>();

	/** The Lua functions called, in order. */
	public static final List<String> luaCalls = new ArrayList<String>();

	private static final Handler luaThread = new Handler(Looper.getMainLooper());

	private static synchronized Map<String, Object> table(String name) {
		Map<String, Object> table = dicts.get(name);
		if (table == null) {
			table = new HashMap<String, Object>();
			dicts.put(name, table);
		}
		return table;
	}

	public static synchronized String dict_get_string(String table, String key) {
		Object value = table(table).get(key);
		return value == null ? null : value.toString();
	}

	public static synchronized void dict_set_int(String table, String key, int value) {
		table(table).put(key, value);
	}

	public static synchronized void dict_set_string(String table, String key, String value) {
		table(table).put(key, value);
	}

	public static synchronized void call_lua(String function) {
		Log.i(TAG, "call_lua " + function);
		luaCalls.add(function);
	}

	public void runOnLuaThread(Runnable runnable) {
		luaThread.post(runnable);
	}
}
