/*
 * Follows the same pattern as the Facebook bridge, on the "sysato" channel: init maps HandMachine
 * events 220 and 221 to login and logout and event 223 to sysatoShare. Unlike that bridge it keeps
 * no key, so both login callbacks always answer Lua under the fixed "QXLogin" key, the same key
 * the 220 listener passes to login.
 */
package com.lanveria.entry.sysato;

import android.os.Bundle;

import com.alibaba.fastjson.JSONException;
import com.lanveria.entity.common.IThirdPartySdk;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.godsdk.GodSDKHelper;
import com.lanveria.godsdk.core.GodSDKShare;
import com.lanveria.lordland.zongcaipoker.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;

import org.json.simple.JSONObject;

/**
 * Bridges sysato login, logout and sharing to GodSDK, driven by HandMachine events.
 */
public class Sysato implements IThirdPartySdk {

	private static Sysato minstance = null;

	public static Sysato instance() {
		if (minstance == null) {
			minstance = new Sysato();
		}
		return minstance;
	}

	public void init() {
		System.out.println("dev.tester Sysato.Init----------->");

		HandMachine.getHandMachine().addEventListener(
				220, new HandMachine.EventFunc() {
					@Override
					public void run(Object data) {
						login("QXLogin", (String) data);
					}
				});// 注册登录事件

		HandMachine.getHandMachine().addEventListener(
				221, new HandMachine.EventFunc() {
					@Override
					public void run(Object data) {
						logout("QXLogout", "");
					}
				});// 注册登出事件

		HandMachine.getHandMachine().addEventListener(
				223, new HandMachine.EventFunc() {
					@Override
					public void run(Object data) {
						Bundle shareConfig = (Bundle) data;
						sysatoShare(shareConfig);
					}
				});
	}

	/**
	 * The key and fun arguments are not used; the request only names the "sysato" channel after
	 * sending screen density to Lua.
	 */
	public int login(String key, String fun) { // 登入
		System.out.println("dev.tester Sysato.login----------->");

		LuaEvent.onSendDensity(AppActivity.density + "");
		GodSDKHelper.getInstance().requestLogin("sysato");
		return 0;
	}

	public int logout(String key, String fun) { // 登出
		System.out.println("dev.tester Sysato.logout----------->");
		GodSDKHelper.getInstance().requestLogout("sysato");
		return 0;
	}

	/**
	 * Hides the loading indicator first, then hands result to Lua on the Lua thread; the key
	 * parameter is ignored.
	 */
	public void onLoginBack(final String key, final String result) {
		System.out.println("dev.tester Sysato onLoginBack ----------->");
		System.out.println("dev.tester Sysato onLoginBack loginInfo = "
				+ result);

		Utility.instance.hideLoading();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("QXLogin", result);
			}
		});
	}

	/**
	 * Failure is reported with null data under the same fixed key.
	 */
	public void onLoginFailed() { // 登入失敗
		System.out.println("DevTester Sysato onLoginFailed ----------->");
		Utility.instance.hideLoading();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEventFail("QXLogin", null);
			}
		});
	}

	/**
	 * Builds the share payload without a shareType field, unlike the Facebook feed; an empty "pic"
	 * is replaced by the default result image, and "desciption" must be spelled that way in the
	 * Bundle.
	 */
	private void sysatoShare(Bundle shareConfig) {
		String title = shareConfig.getString("name");
		String imageurl = shareConfig.getString("pic");
		if ("".equals(imageurl)) {
			imageurl = AppActivity.mActivity.mImagePath + "sns_share/"
					+ "game_result_share.png";
		}
		String description = shareConfig.getString("desciption");
		// The content link is a fixed store page, not taken from the Bundle.
		String link = "https://play.google.com/store/apps/details?id=com.lanveria.lordland.zongcaipoker";
		JSONObject data;
		try {
			data = new JSONObject();
			data.put("title", title);
			data.put("contentDesc", description);
			data.put("contentUrl", link);
			data.put("imgUrl", imageurl);
			GodSDKShare.getInstance().share(Game.mActivity, data.toString(),
					"sysato");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The remaining interface methods are no-ops returning 0.
	 */
	@Override
	public int pay(String key, String fun) {
		return 0;
	}

	@Override
	public int freunde(String key, String fun) {

		return 0;
	}

	@Override
	public int Share(String key, String fun) {

		return 0;
	}
}
