/*
 * Drives the Lua-to-Java entry points in LuaEvent against a Robolectric-built Game activity and
 * checks both sides of the bridge: what lands in LuaActivity.dicts and luaCalls, and what reaches
 * HandMachine event listeners. Each test starts from cleared dicts and luaCalls and a fresh
 * activity. It registers listeners through listen, which records the last payload per event code
 * in received, then calls a LuaEvent method and idles the main looper. Order matters: listeners
 * must be added before the event fires, and checks on received come only after idle, because
 * delivery is posted rather than immediate.
 */
package com.lanveria.made;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.lordland.zongcaipoker.Game;

import java.util.HashMap;
import java.util.Map;

import engine.LuaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LuaEventTest {

	private Game game;
	/**
	 * Holds the last payload seen per event code. A second dispatch of the same code overwrites
	 * the first, and an empty map means no listener fired.
	 */
	private final Map<Integer, Object> received = new HashMap<Integer, Object>();

	@Before
	public void startGame() {
		// dicts and luaCalls are static, so they are cleared before each test; otherwise a key or
		// call recorded by an earlier test could satisfy this test's assertions.
		LuaActivity.dicts.clear();
		LuaActivity.luaCalls.clear();
		// setup() drives the activity through its lifecycle to the resumed state before any test
		// body runs.
		game = Robolectric.buildActivity(Game.class).setup().get();
	}

	private void listen(final int... events) {
		for (final int what : events) {
			// Each code gets its own listener that captures what, so every payload is stored under
			// the code it arrived on.
			HandMachine.getHandMachine().addEventListener(what, new HandMachine.EventFunc() {
				public void run(Object data) {
					received.put(what, data);
				}
			});
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signInWithNoNetworkTellsThePlayerAndCancels() {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports no connection, which sends both logins
		// down their refusal path.
		shadowOf(cm).setActiveNetworkInfo(null);
		listen(110, 220);
		// Both logins are put through the same checks by key, because each writes its result under
		// its own name in dicts and records a NativeEvent.<key> call.
		for (String key : new String[] { "FBLogin", "QXLogin" }) {
			if (key.equals("FBLogin")) {
				LuaEvent.FBLogin();
			} else {
				LuaEvent.QXLogin();
			}
			idle();
			assertEquals(game.getString(com.lanveria.lordland.zongcaipoker.R.string.net_no_ready), ShadowToast.getTextOfLatestToast());
			// The latest dialog must exist and be closed once the refusal has been reported.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// -1 in status is the same cancel value that luaCallEventCancel writes in the last
			// test.
			assertEquals(-1, LuaActivity.dicts.get(key).get("status"));
			assertTrue(LuaActivity.luaCalls.contains("NativeEvent." + key));
		}
		// No listener for 110 or 220 fired, so neither login got past the network check.
		assertTrue(received.isEmpty());
	}

	@Test
	public void signInWithNetworkReachesItsListener() {
		listen(110, 220);
		// The param strings are set before the calls because each login hands its dict's param
		// value to its listener as the event data.
		LuaActivity.dict_set_string("FBLogin", "param", "fb");
		LuaActivity.dict_set_string("QXLogin", "param", "qx");
		LuaEvent.FBLogin();
		// This is checked before idle: once a login starts with a network present, a
		// ProgressDialog is the latest dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		LuaEvent.QXLogin();
		idle();
		// fb arriving under 110 and qx under 220 pairs each login with its own event code.
		assertEquals("fb", received.get(110));
		assertEquals("qx", received.get(220));
	}

	@Test
	public void sharesHandTheirDictTablesOnAsBundles() {
		// Each share call reads its named dict table and passes a Bundle to its listener:
		// shareToSysaTo on 223, SendFeedFB on 204 and ShareToFbFriend on 205.
		listen(223, 204, 205);
		LuaActivity.dict_set_string("shareToSysaTo", "title", "T");
		LuaActivity.dict_set_string("shareToSysaTo", "text", "X");
		LuaActivity.dict_set_string("shareToSysaTo", "imgPath", "/p.png");
		LuaActivity.dict_set_string("SendFeedFB", "name", "N");
		LuaActivity.dict_set_string("SendFeedFB", "link", "L");
		LuaActivity.dict_set_string("SendFeedFB", "pic", "P");
		LuaActivity.dict_set_string("SendFeedFB", "message", "M");
		LuaActivity.dict_set_string("ShareToFbFriend", "link", "L2");
		LuaActivity.dict_set_string("ShareToFbFriend", "name", "N2");
		LuaActivity.dict_set_string("ShareToFbFriend", "desciption", "D2");
		LuaActivity.dict_set_string("ShareToFbFriend", "pic", "P2");
		LuaEvent.shareToSysaTo();
		LuaEvent.SendFeedFB();
		LuaEvent.ShareToFbFriend();
		idle();
		// shareToSysaTo renames its fields: title becomes name, imgPath becomes pic and text
		// becomes desciption, and no link key is added.
		assertEquals("Bundle[{name=T, pic=/p.png, desciption=X}]", sorted((Bundle) received.get(223), "name", "pic", "desciption"));
		assertEquals("Bundle[{name=N, link=L, pic=P, desciption=M}]", sorted((Bundle) received.get(204), "name", "link", "pic", "desciption"));
		assertEquals("Bundle[{name=N2, link=L2, pic=P2, desciption=D2}]", sorted((Bundle) received.get(205), "name", "link", "pic", "desciption"));
	}

	/**
	 * Builds a Bundle-style string in the caller's key order instead of using Bundle's own
	 * toString, whose order follows its map, so the expected text can be written in a fixed order.
	 * The size check makes any extra key fail.
	 */
	private static String sorted(Bundle bundle, String... keys) {
		StringBuilder text = new StringBuilder("Bundle[{");
		for (int i = 0; i < keys.length; i++) {
			// A missing key prints as null through getString, so an absent field shows up in the
			// comparison.
			text.append(i == 0 ? "" : ", ").append(keys[i]).append('=').append(bundle.getString(keys[i]));
		}
		assertEquals(keys.length, bundle.size());
		return text.append("}]").toString();
	}

	@Test
	public void luaRaisesAnyEventWithItsParam() {
		listen(196);
		LuaActivity.dict_set_string("payBySms", "param", "{\"porder\":\"1\"}");
		// sendMessage raises any event code with the named dict's param. Here payBySms's JSON text
		// goes out as event 196.
		LuaEvent.sendMessage("payBySms", 196);
		// The value is still null before idle because the dispatch is posted to the main looper,
		// not run inline.
		assertNull(received.get(196));
		idle();
		assertEquals("{\"porder\":\"1\"}", received.get(196));
	}

	@Test
	public void handMachineAnswersLuaAndIgnoresEventsNobodyHears() {
		HandMachine machine = HandMachine.getHandMachine();
		// Success writes status 1 plus data. Fail writes status 0 and, with null data, no data
		// key. Cancel writes status -1. Each of them records a NativeEvent.<name> call, in call
		// order.
		machine.luaCallEvent("A", "ok");
		machine.luaCallEventFail("B", null);
		machine.luaCallEventCancel("C");
		assertEquals(1, LuaActivity.dicts.get("A").get("status"));
		assertEquals("ok", LuaActivity.dicts.get("A").get("data"));
		assertEquals(0, LuaActivity.dicts.get("B").get("status"));
		assertFalse(LuaActivity.dicts.get("B").containsKey("data"));
		assertEquals(-1, LuaActivity.dicts.get("C").get("status"));
		assertEquals("[NativeEvent.A, NativeEvent.B, NativeEvent.C]", LuaActivity.luaCalls.toString());

		// An event code nobody registered for is dropped without error once the looper runs.
		machine.dispatchEvent(9999, "nobody");
		idle();
		assertTrue(received.isEmpty());
	}
}
