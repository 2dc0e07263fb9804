/*
 * Tests the core plug-in layer directly, without Lua. The listeners set up before each test record
 * every callback as "name tag" text in heard and keep its CallbackStatus in statuses. Tests can
 * therefore assert the order of callbacks and inspect their messages and extras. Setup builds a
 * Game, installs the listeners, then runs initSDK with this test's id iterator followed by
 * ActivityAgent.onCreate. The plug-in singletons are shared with the Lua-side tests, which is why
 * teardown restores the game's own listeners.
 */
package com.lanveria.godsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.sysato.game.sdk.Screens.back;
import static com.sysato.game.sdk.Screens.press;
import static com.sysato.game.sdk.Screens.type;
import static org.robolectric.Shadows.shadowOf;

import com.lanveria.entity.godsdk.GodSDKHelper;
import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.lordland.zongcaipoker.Game;
import com.lanveria.lordland.zongcaipoker.R;
import com.sysato.game.sdk.Screens;
import com.sysato.game.sdk.SysatoActivity;
import com.sysato.game.sdk.fragment.PayFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GodSDKTest {

	private Game game;
	/**
	 * Keeps every callback in arrival order, duplicates included.
	 */
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Keeps only the latest status per callback text, so a repeated callback overwrites the
	 * earlier one.
	 */
	private final Map<String, CallbackStatus> statuses = new HashMap<String, CallbackStatus>();

	private void hear(String what, CallbackStatus status) {
		heard.add(what);
		statuses.put(what, status);
	}

	/**
	 * The proxy answers every AccountListener method the same way: it takes args[0] as the
	 * CallbackStatus and args[1] as the tag. Every method must therefore have that shape. Because
	 * the proxy returns null, it suits only void methods.
	 */
	private final AccountListener account = (AccountListener) java.lang.reflect.Proxy.newProxyInstance(
			AccountListener.class.getClassLoader(), new Class<?>[] { AccountListener.class }, (proxy, method, args) -> {
				hear(method.getName() + " " + args[1], (CallbackStatus) args[0]);
				return null;
			});

	/**
	 * Success records the whole result map through its toString, while failure records only the
	 * map's method entry.
	 */
	private final SpecialMethodListener special = new SpecialMethodListener() {
		@SuppressWarnings("rawtypes")
		public void onCallSuccess(CallbackStatus status, Map result) {
			hear("callSuccess " + result, status);
		}

		@SuppressWarnings("rawtypes")
		public void onCallFailed(CallbackStatus status, Map result) {
			hear("callFailed " + result.get("method"), status);
		}
	};

	/**
	 * Yields 20001 through 20100: i starts at 20000, next pre-increments, and hasNext turns false
	 * once next has returned 20100, making 100 ids.
	 */
	private static GodSDK.IGodSDKIterator<Integer> ids() {
		return new GodSDK.IGodSDKIterator<Integer>() {
			private int i = 20000;

			public boolean hasNext() {
				return i < 20100;
			}

			public Integer next() {
				return ++i;
			}
		};
	}

	@Before
	public void loadPlugins() {
		game = Robolectric.buildActivity(Game.class).setup().get();
		GodSDKAccount.getInstance().setAccountListener(account);
		GodSDKIAP.getInstance().setIAPListener(new IAPListener() {
			public void onPaySuccess(CallbackStatus status, String pmode) {
				hear("paySuccess " + pmode, status);
			}

			public void onPayFailed(CallbackStatus status, String pmode) {
				hear("payFailed " + pmode, status);
			}
		});
		GodSDKShare.getInstance().setShareListener(new ShareListener() {
			public void onComplete(CallbackStatus status, String channel, int action) {
				hear("shareComplete " + channel, status);
			}

			public void onCancel(CallbackStatus status, String channel, int action) {
				hear("shareCancel " + channel, status);
			}

			public void onError(CallbackStatus status, String channel, int action) {
				hear("shareError " + channel, status);
			}
		});
		// initSDK runs again in every test with this iterator and must report true.
		assertTrue(GodSDK.getInstance().initSDK(game, ids()));
		ActivityAgent.onCreate(game);
	}

	/** Gives the game's own listeners back to the plug-in layer, for the tests after this one. */
	@After
	public void restoreTheGamesListeners() {
		GodSDKHelper.getInstance().init();
	}

	private SysatoActivity openedScreen(int action) {
		return Screens.opened(game, action);
	}

	private void signIn(String name) {
		GodSDKAccount.getInstance().requestLogin(game, "sysato");
		SysatoActivity screen = openedScreen(1);
		type(screen, name);
		press(screen, "Sign in");
		// On a successful sign-in the login screen finishes itself.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void signInLetsThePlayerInAndBackCancels() throws Exception {
		GodSDKAccount.getInstance().requestLogin(game, "sysato");
		SysatoActivity screen = openedScreen(1);
		// Pressing Sign in with no name typed raises no callback and keeps the same screen usable
		// for the next attempt.
		press(screen, "Sign in");
		assertTrue(heard.isEmpty());
		type(screen, "alice");
		press(screen, "Sign in");
		assertEquals("[onLoginSuccess sysato]", heard.toString());
		JSONObject info = new JSONObject((String) GodSDKAccount.getInstance().getLoginExtraInfos(game, "sysato").get("loginInfo"));
		assertEquals("alice", info.getString("userId"));
		assertTrue(info.getLong("timestamp") > 0);
		// The sign is 64 characters long and the timestamp is positive.
		assertEquals(64, info.getString("sign").length());

		GodSDKAccount.getInstance().requestLogin(game, "sysato");
		back(openedScreen(1));
		// Backing out of a second login screen gives the second entry, onLoginFailed.
		assertEquals("onLoginFailed sysato", heard.get(1));
	}

	@Test
	public void signOutForgetsThePlayer() {
		// Signing out before any sign-in fails; that failure is the first entry in the order
		// checked below.
		GodSDKAccount.getInstance().requestLogout(game, "sysato");
		signIn("bob");
		GodSDKAccount.getInstance().requestLogout(game, "sysato");
		assertEquals("[onLogoutFailed sysato, onLoginSuccess sysato, onLogoutSuccess sysato]", heard.toString());
		GodSDKIAP.getInstance().requestPay(game, "748", "{\"productId\":1,\"extra\":\"o1\"}");
		// After sign-out a pay request fails again, and its failure is the fourth entry.
		assertEquals("payFailed 748", heard.get(3));
	}

	@Test
	public void payNeedsASignInAndAnswersUnpaidUnlessPaid() {
		String order = "{\"productId\":1,\"extra\":\"o1\"}";
		GodSDKIAP.getInstance().requestPay(game, "748", order);
		// The failure message ends with the account_null string, so that part can be checked
		// without knowing any prefix.
		assertTrue(statuses.get("payFailed 748").getMsg().endsWith(game.getString(R.string.account_null)));
		// Cleared so the list below holds only the sign-in and the pay screen's unpaid answer.
		heard.clear();
		signIn("carol");
		GodSDKIAP.getInstance().requestPay(game, "748", order);
		openedScreen(3);
		assertEquals("[onLoginSuccess sysato, payFailed 748]", heard.toString());
		// Product 1 matches productId 1 in the order, so the next pay succeeds; its extras carry
		// productId as an integer and extra as "o1".
		PayFragment.markPaid(1);
		GodSDKIAP.getInstance().requestPay(game, "748", order);
		openedScreen(3);
		Map<String, Object> extras = statuses.get("paySuccess 748").getExtras();
		assertEquals(1, extras.get("productId"));
		assertEquals("o1", extras.get("extra"));
	}

	@Test
	public void itemQueryAndPasswordChangeNeedASignIn() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Activity", game);
		// Both calls come before any sign-in, so each fails and reports its method name.
		GodSDKIAP.getInstance().callSpecialMethod("748", "query", params, special);
		GodSDKAccount.getInstance().callSpecialMethod("changePassword", params, special);
		assertEquals("[callFailed query, callFailed changePassword]", heard.toString());
		heard.clear();
		signIn("dave");
		GodSDKIAP.getInstance().callSpecialMethod("748", "query", params, special);
		openedScreen(2);
		// Index 1 is read because index 0 is the sign-in's onLoginSuccess.
		String items = heard.get(1);
		assertTrue(items, items.startsWith("callSuccess "));
		// Cuts the items array out of the map's toString text. It starts 6 characters after
		// "items=", just past that key, and ends at the last ']' inclusive. For example
		// "callSuccess {items=[{…}]}" yields "[{…}]". This works only while the items array holds
		// the last ']' in the text.
		JSONArray array = new JSONArray(items.substring(items.indexOf("items=") + 6, items.lastIndexOf(']') + 1));
		assertEquals("100 gems", array.getJSONObject(0).getString("name"));
		GodSDKAccount.getInstance().callSpecialMethod("changePassword", params, special);
		SysatoActivity screen = openedScreen(4);
		type(screen, "old", "new");
		press(screen, "Change");
		// A successful password change reports a map holding only the method name.
		assertEquals("callSuccess {method=changePassword}", heard.get(2));
	}

	@Test
	public void shareOpensTheShareScreen() {
		String content = "{\"title\":\"Won\",\"contentDesc\":\"I won\",\"contentUrl\":\"u\",\"imgUrl\":\"/i.png\"}";
		GodSDKShare.getInstance().share(game, content, "sysato");
		press(openedScreen(5), "Share");
		GodSDKShare.getInstance().share(game, content, "sysato");
		press(openedScreen(5), "Cancel");
		assertEquals("[shareComplete sysato, shareCancel sysato]", heard.toString());
	}

	@Test
	public void unknownPluginsTagsPmodesChannelsAndMethodsFail() throws Exception {
		// Adds meta-data naming a plug-in class that does not exist, under 20050, which lies
		// inside the range that ids yields.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
				.applicationInfo.metaData.putString("godsdk.plugin.20050", "com.example.NoSuchPlugin");
		// Re-initialising still reports true and the login tags are unchanged, so the bad entry is
		// skipped rather than failing initSDK.
		assertTrue(GodSDK.getInstance().initSDK(game, ids()));
		assertEquals("[sysato, facebook]", GodSDKAccount.getInstance().getSupportLoginTags().toString());

		GodSDKAccount.getInstance().requestLogin(game, "nobody");
		GodSDKIAP.getInstance().requestPay(game, "1", "{}");
		GodSDKShare.getInstance().share(game, "{}", "nowhere");
		GodSDKAccount.getInstance().callSpecialMethod("sysato", "noSuchMethod", new HashMap<String, Object>(), special);
		// Each unknown tag, pmode, channel or method reaches its failure callback rather than
		// throwing, in call order.
		assertEquals("[onLoginFailed nobody, payFailed 1, shareError nowhere, callFailed noSuchMethod]", heard.toString());
	}
}
