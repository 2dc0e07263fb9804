/*
 * Routes integer-keyed events from any thread to registered Java callbacks by posting them through
 * a Handler on the main looper. It reports results back to Lua through AppActivity's dict and call
 * functions. Listeners live in one SparseArray guarded by its own monitor, so registration and
 * lookup may happen on different threads. Registering a listener for a code replaces any earlier
 * one. The answer methods write status and optional data before calling the Lua function, so Lua
 * can read them as soon as it is called.
 */
package com.lanveria.entity.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.lanveria.made.AppActivity;

/**
 * Hands the events Lua raises to the Java listener registered for each, on the UI thread, and
 * answers Lua's events: dict table key gets "status" (1 success, 0 failure, -1 cancel) and, when
 * given, "data"; then "NativeEvent." + key is called.
 */
public class HandMachine {

	private static final String TAG = "HandMachine";

	public interface EventFunc {
		void run(Object data);
	}

	private static HandMachine sHandMachine;

	private final SparseArray<EventFunc> mListeners = new SparseArray<EventFunc>();

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			EventFunc func;
			synchronized (mListeners) {
				// The listener is looked up when the message is handled, not when it is sent. A
				// listener added after dispatchEvent but before delivery therefore still receives
				// the event; an event with no listener is logged and dropped.
				func = mListeners.get(msg.what);
			}
			if (func == null) {
				Log.w(TAG, "no listener for event " + msg.what);
				return;
			}
			// Runs outside the lock, so the monitor is not held while the callback runs.
			func.run(msg.obj);
		}
	};

	public static synchronized HandMachine getHandMachine() {
		if (sHandMachine == null) {
			sHandMachine = new HandMachine();
		}
		return sHandMachine;
	}

	public void addEventListener(int what, EventFunc func) {
		synchronized (mListeners) {
			mListeners.put(what, func);
		}
	}

	/**
	 * Hands data to the listener of event what, on the UI thread.
	 */
	public void dispatchEvent(int what, Object data) {
		mHandler.obtainMessage(what, data).sendToTarget();
	}

	public void luaCallEvent(String key, String data) {
		answer(key, 1, data);
	}

	public void luaCallEventFail(String key, String data) {
		answer(key, 0, data);
	}

	public void luaCallEventCancel(String key) {
		answer(key, -1, null);
	}

	private void answer(String key, int status, String data) {
		AppActivity.dict_set_int(key, "status", status);
		// Cancel passes null data, so it writes only the status.
		if (data != null) {
			AppActivity.dict_set_string(key, "data", data);
		}
		// For key "login" this calls NativeEvent.login.
		AppActivity.call_lua("NativeEvent." + key);
	}
}
