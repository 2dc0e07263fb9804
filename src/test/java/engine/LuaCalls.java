/*
 * Polls the main looper every 10 ms, up to 1000 times (about ten seconds), so calls posted from
 * background threads reach luaCalls. The dict table is looked up by the text after the first dot,
 * for example "onServerOpen".
 */
package engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Map;

/**
 * Waits for what the Java side tells Lua from its background threads.
 */
public final class LuaCalls {

	private LuaCalls() {
	}

	/**
	 * Runs the Lua thread until Lua has been called with function ("NativeNet.onServerOpen"),
	 * takes that call off the list and returns its dict table.
	 */
	public static Map<String, Object> await(String function) throws InterruptedException {
		for (int i = 0; i < 1000 && !LuaActivity.luaCalls.contains(function); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(function + " in " + LuaActivity.luaCalls, LuaActivity.luaCalls.contains(function));
		LuaActivity.luaCalls.remove(function);
		return LuaActivity.dicts.get(function.substring(function.indexOf('.') + 1));
	}
}
