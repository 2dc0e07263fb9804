/*
 * Connects Facebook login, logout, feed sharing and friend invites to GodSDK on the "facebook"
 * channel and returns login outcomes to Lua. init registers HandMachine listeners that route
 * events 110, 111, 204 and 205 to login, logout, sendFeed and sendToFriend. login stores the
 * caller's key in mKey, and the later onLoginBack or onLoginFailed callback answers Lua under that
 * key on the Lua thread, so login must run before those callbacks for the key to be set. The
 * static onSendFeed methods report share outcomes as 0 for success and 1 for failure.
 */
package com.lanveria.entry.fb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alibaba.fastjson.JSONException;
import com.lanveria.entity.common.IThirdPartySdk;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.godsdk.GodSDKHelper;
import com.lanveria.godsdk.core.GodSDKInvite;
import com.lanveria.godsdk.core.GodSDKShare;
import com.lanveria.lordland.zongcaipoker.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.json.simple.JSONObject;

public class LoginFB implements IThirdPartySdk {
	public String mAccessToken;

	private Bundle shareBundle = null;
	private static Activity mContext = null;
	private static LoginFB mInstance = null;

	/**
	 * Key of the last login request; both login callbacks answer Lua under it, and it stays null
	 * until login has run.
	 */
	private String mKey;

	public static LoginFB instance() {
		if (mInstance == null) {
			mInstance = new LoginFB();
		}
		return mInstance;
	}

	public void onCreateUihelper(Bundle savedInstanceState) {
	}

	public void init() {
		// The event data for 110 is cast to String and for 204 and 205 to Bundle, so senders must
		// pass those types.
		HandMachine.getHandMachine().addEventListener(
				110, new HandMachine.EventFunc() {
					@Override
					public void run(Object data) {
						login("FBLogin", (String) data);
					}
				});
		HandMachine.getHandMachine().addEventListener(
				111, new HandMachine.EventFunc() {
					@Override
					public void run(Object data) {
						logout("FBLogout", "");
					}
				});
		HandMachine.getHandMachine().addEventListener(
				204, new HandMachine.EventFunc() {
					@Override
					public void run(Object data) {
						Bundle shareConfig = (Bundle) data;
						sendFeed(shareConfig);
					}
				});
		HandMachine.getHandMachine().addEventListener(
				205, new HandMachine.EventFunc() {
					@Override
					public void run(Object data) {
						Bundle shareConfig = (Bundle) data;
						sendToFriend(shareConfig);
					}
				});
		mContext = AppActivity.mActivity;

	}

	public int login(String key, String fun) {
		System.out.println("devuser 请求登陆");
		LuaEvent.onSendDensity(AppActivity.density + "");
		// The fun argument is not used; only key is kept.
		mKey = key;
		GodSDKHelper.getInstance().requestLogin("facebook");
		return 0;
	}

	public int logout(String key, String fun) {
		System.out.println("devuser 请求登出");
		GodSDKHelper.getInstance().requestLogout("facebook");
		return 0;
	}

	public void onLoginFailed() { // 登入失敗
		Utility.instance.hideLoading();// 隱藏瘋狂轉圈圈
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEventFail(mKey, null);
			}
		});
	}

	/**
	 * The key parameter is ignored: the reply goes under mKey with str as the login data, after
	 * the loading indicator is hidden.
	 */
	public void onLoginBack(final String key, final String str) {
		System.out.println("devuser onLoginBack");
		System.out.println("devuser 登陆回调 loginInfo = " + str + "---------------mKey="
				+ mKey);
		Utility.instance.hideLoading();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(mKey, str);
			}
		});
	}

	public static void onSendFeedSuccessed() {
		LuaEvent.onSendFeed(0);
	}

	public static void onSendFeedFailed() {
		LuaEvent.onSendFeed(1);
	}

	private boolean pendingPublishReauthorization = false;
	private boolean isShareWithoutLogin = false;
	private String mName;
	private String mGender;
	private String mPicture;
	private String mSitemid;
	private String mResult;
	private boolean canPresentShareDialog;
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";

	/**
	 * Decodes a file into an ARGB_8888 bitmap; an IOException or an OutOfMemoryError is caught, in
	 * the latter case a garbage collection is requested, and null is returned.
	 */
	public static Bitmap readBitMap(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is;
		Bitmap btm = null;
		try {
			is = new FileInputStream(path);
			// The inner finally closes the stream even when decoding throws.
			try {
				btm = BitmapFactory.decodeStream(is, null, opt);
			} finally {
				is.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}

		return btm;
	}

	public void sendFeed(Bundle shareConfig) {

		String title = shareConfig.getString("name");
		String imageurl = shareConfig.getString("pic");
		// An empty "pic" value falls back to the bundled game result image under the activity's
		// image path; a missing key yields null, which is not replaced.
		if ("".equals(imageurl)) {
			imageurl = AppActivity.mActivity.mImagePath + "sns_share/"
					+ "game_result_share.png";
		}
		// The key is read as "desciption", so the Bundle must use that exact spelling.
		String description = shareConfig.getString("desciption");
		String link = "http://dwz.cn/2UyzXr";
		String shareValue = shareConfig.getString("shareValue");
		System.out.println("devuser loginfb sendFeed,title=" + title
				+ ",pic=" + imageurl + ",description=" + description + ""
				+ ",link=" + link + ",shareValue=" + shareValue);
		// The share type is fixed at 0 and goes into the payload along with title, description,
		// link and image.
		final int shareType = 0;
		System.out.println("devuser shareType = " + shareType);
		JSONObject data;
		try {
			data = new JSONObject();
			data.put("shareType", shareType);
			data.put("title", title);
			data.put("contentDesc", description);
			data.put("contentUrl", link);
			data.put("imgUrl", imageurl);
			GodSDKShare.getInstance().share(Game.mActivity, data.toString(),
					"facebook");
			System.out
					.println("devuser 调用了分享的代码");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds an invite whose "desc" is the link, a space and the description, so link L and
	 * description D give "L D".
	 */
	public void sendToFriend(Bundle shareConfig) {
		String title = shareConfig.getString("name");
		String description = shareConfig.getString("desciption");
		String link = "http://dwz.cn/2UyzXr";
		System.out.println("devuser loginfb sendToFriend");
		JSONObject data = new JSONObject();
		try {
			data.put("desc", link + " " + description);
			data.put("title", title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GodSDKInvite.getInstance().invite(Game.mActivity, data.toString(),
				"facebook");

	}

	public void onResumeUihelper() {
	}

	public void onPauseUihelper() {

	}

	public void onDestroyUihelper() {

	}

	public void onSaveInstanceStatetUihelper(Bundle outState) {

	}

	public void onActivityResultUihelper(int requestCode, int resultCode,
			Intent data) {
	}

	/**
	 * Payment, friends and the Share entry of the interface do nothing here and return 0.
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
