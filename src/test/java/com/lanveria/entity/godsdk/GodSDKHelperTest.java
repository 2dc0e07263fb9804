/*
 * Tests the plug-in layer as the Lua side sees it. Each test raises a LuaEvent call or calls
 * GodSDKHelper directly, idles the main looper, then reads what came back from LuaActivity's
 * static dict tables or from its luaCalls list. The Screens helpers find a screen the game opened
 * by its action number, then type into it, press its buttons or send it back. Sign-in has to
 * happen before any pay or special-method request can succeed, so several tests call qxSignIn
 * midway.
 */
package com.lanveria.entity.godsdk;

import static com.sysato.game.sdk.Screens.back;
import static com.sysato.game.sdk.Screens.idle;
import static com.sysato.game.sdk.Screens.opened;
import static com.sysato.game.sdk.Screens.press;
import static com.sysato.game.sdk.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.lordland.zongcaipoker.Game;
import com.lanveria.made.LuaEvent;
import com.sysato.game.sdk.SysatoActivity;
import com.sysato.game.sdk.fragment.PayFragment;
import com.sysato.game.sdk.lifecycle.LifecycleHelper;

import java.util.Map;

import engine.LuaActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GodSDKHelperTest {

	/**
	 * The controller is kept so tests can drive the game's lifecycle (pause, resume, stop,
	 * destroy) after setup.
	 */
	private ActivityController<Game> controller;
	private Game game;

	@Before
	public void startGame() {
		// Both stores are static and outlive the activity, so without clearing them one test's
		// leftovers could satisfy another test's assertions.
		LuaActivity.dicts.clear();
		LuaActivity.luaCalls.clear();
		controller = Robolectric.buildActivity(Game.class).setup();
		game = controller.get();
	}

	/**
	 * Returns the whole key/value table written under that name, or null if nothing has written it
	 * yet.
	 */
	private static Map<String, Object> lua(String table) {
		return LuaActivity.dicts.get(table);
	}

	/**
	 * Precondition: the login event opens the screen with action 1 straight away, so it can be
	 * found and filled in without idling.
	 */
	private void qxSignIn(String name) {
		LuaEvent.QXLogin();
		SysatoActivity screen = opened(game, 1);
		type(screen, name);
		press(screen, "Sign in");
	}

	@Test
	public void platformSignInReachesLuaAndLuaSignsOut() throws Exception {
		qxSignIn("erin");
		// Status 1 means signed in; data is a JSON string carrying userId, timestamp and sign.
		assertEquals(1, lua("QXLogin").get("status"));
		JSONObject login = new JSONObject((String) lua("QXLogin").get("data"));
		assertEquals("erin", login.getString("userId"));
		assertTrue(login.has("timestamp") && login.has("sign"));

		LuaEvent.sendMessage("QXLogout", 221);
		// Idling runs the posted sign-out work; without it the account would still hold the user
		// when it is read.
		idle();
		// The platform tag reports a signed-out user as an empty string, while the Facebook tag
		// reports null (see the next test).
		assertEquals("", GodSDKAccount.getInstance().getUserId(game, "sysato"));

		LuaEvent.QXLogin();
		back(opened(game, 1));
		// Backing out of a second login screen overwrites the same table's status with 0.
		assertEquals(0, lua("QXLogin").get("status"));
	}

	@Test
	public void facebookSignInReachesLuaAndLuaSignsOut() throws Exception {
		LuaEvent.FBLogin();
		// No screen opens for this sign-in; it completes on the looper, so the status is only
		// there after idling.
		idle();
		assertEquals(1, lua("FBLogin").get("status"));
		String userId = new JSONObject((String) lua("FBLogin").get("data")).getString("userId");
		assertEquals(userId, GodSDKAccount.getInstance().getUserId(game, "facebook"));
		LuaEvent.sendMessage("FBLogout", 111);
		idle();
		assertNull(GodSDKAccount.getInstance().getUserId(game, "facebook"));
	}

	@Test
	public void sharesAndInvitesReachLua() {
		LuaActivity.dict_set_string("shareToSysaTo", "title", "I won");
		LuaActivity.dict_set_string("shareToSysaTo", "text", "Come play");
		// With an empty image path the share screen is handed the game's bundled result image
		// under mImagePath instead.
		LuaActivity.dict_set_string("shareToSysaTo", "imgPath", "");
		LuaEvent.shareToSysaTo();
		SysatoActivity screen = opened(game, 5);
		assertEquals(game.mImagePath + "sns_share/game_result_share.png", screen.getIntent().getStringExtra("image_url"));
		press(screen, "Share");
		// Share and Cancel both write to shareCallBack: 1 for a completed share, 0 for a cancelled
		// one.
		assertEquals(1, lua("shareCallBack").get("status"));
		LuaEvent.shareToSysaTo();
		press(opened(game, 5), "Cancel");
		assertEquals(0, lua("shareCallBack").get("status"));

		// Removed so the status of 1 read below must come from the feed post, not from the earlier
		// Share press.
		LuaActivity.dicts.remove("shareCallBack");
		LuaEvent.SendFeedFB();
		LuaEvent.ShareToFbFriend();
		idle();
		assertEquals(1, lua("shareCallBack").get("status"));
		assertEquals(1, lua("inviteCallBack").get("status"));
	}

	@Test
	public void luaPaysThroughThePlatform() throws Exception {
		// The string pid "2" arrives at Lua as the integer productId 2, and porder comes back as
		// extra.
		LuaActivity.dict_set_string("pay", "param", "{\"pmode\":\"748\",\"pid\":\"2\",\"porder\":\"o7\"}");
		LuaEvent.sendMessage("pay", 222);
		idle();
		// With no one signed in the pay fails at once with ret 1, and pmode is echoed in its own
		// key beside result.
		JSONObject failed = new JSONObject((String) lua("onFailedPay").get("result"));
		assertEquals(1, failed.getInt("ret"));
		assertEquals(2, failed.getInt("productId"));
		assertEquals("o7", failed.getString("extra"));
		assertEquals("748", lua("onFailedPay").get("pmode"));

		qxSignIn("frank");
		// Removed so the next failure must come from the pay screen's unpaid answer rather than
		// from the sign-in check.
		LuaActivity.dicts.remove("onFailedPay");
		LuaEvent.sendMessage("pay", 222);
		opened(game, 3);
		assertEquals(1, new JSONObject((String) lua("onFailedPay").get("result")).getInt("ret"));

		// Marks product 2 as paid, so the pay screen's next answer is success: it goes to
		// onSuccessPay with ret 0 and the same extra.
		PayFragment.markPaid(2);
		LuaEvent.sendMessage("pay", 222);
		opened(game, 3);
		JSONObject paid = new JSONObject((String) lua("onSuccessPay").get("result"));
		assertEquals(0, paid.getInt("ret"));
		assertEquals("o7", paid.getString("extra"));
	}

	@Test
	public void luaAsksThePluginLayer() throws Exception {
		GodSDKHelper helper = GodSDKHelper.getInstance();
		// The helper hands Lua lists, so they are compared in their toString form.
		assertEquals("[748]", helper.getSupportingPmodesForLua().toString());
		assertEquals("[sysato, facebook]", helper.getSupportLoginTagsForLua().toString());
		assertEquals("sysato", helper.getDefaultLoginTagsForLua());
		assertEquals("sysato", helper.getChannelSymbol(game));

		qxSignIn("gina");
		// Needs the sign-in above; the JSON method name picks the password screen, action 4.
		helper.callSpecialMethod("{\"method\":\"changePassword\"}");
		SysatoActivity screen = opened(game, 4);
		type(screen, "old", "new");
		press(screen, "Change");
		assertEquals("changePassword", new JSONObject((String) lua("callSpecialMethod").get("data")).getString("method"));
	}

	@Test
	public void quitEndsTheGame() {
		GodSDKHelper.getInstance().requestGodSDKQuit();
		assertTrue(game.isFinishing());
		// The process kill is checked only after the controller has been driven through pause,
		// stop and destroy.
		controller.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void theGamesLifecycleReachesThePlatform() {
		controller.pause();
		// The game's lifecycle callbacks are passed on to LifecycleHelper, so its state follows
		// pause and resume.
		assertEquals("paused", LifecycleHelper.getState());
		controller.resume();
		assertEquals("resumed", LifecycleHelper.getState());
	}

	@Test
	public void aSignInWithATagNoPluginServesTellsLuaNothing() {
		// A tag that no plug-in serves sends Lua nothing at all, not even a failure, so luaCalls
		// stays empty.
		GodSDKHelper.getInstance().requestLogin("nobody");
		idle();
		assertFalse(LuaActivity.luaCalls.contains("NativeEvent.QXLogin"));
		assertTrue(LuaActivity.luaCalls.toString(), LuaActivity.luaCalls.isEmpty());
	}
}
