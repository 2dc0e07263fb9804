/*
 * Bridges a game's Lua layer to the GodSDK modules for account, payment, share, invite, push,
 * analytics and activity lifecycle, through one lazily created instance. The first getInstance
 * call runs init, which registers the listener objects below, switches on debug mode, starts the
 * SDK and caches two capability flags. SDK callbacks arrive at those listeners, which either call
 * LuaEvent or build a result map that is posted to the Lua thread and handed to callLua.
 * Lua-facing request methods forward to the SDK with Game.mActivity, so that activity must exist
 * before the first getInstance call. The host activity's lifecycle methods must be forwarded
 * through the on* methods, which also show or hide the float view and end the process after a
 * confirmed quit.
 */
package com.lanveria.entity.godsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanveria.entity.godsdk.getui.GeTuiHelper;
import com.lanveria.entry.fb.LoginFB;
import com.lanveria.entry.sysato.Sysato;
import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.InviteListener;
import com.lanveria.godsdk.callback.PushListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.ActivityAgent;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.godsdk.core.GodSDKAnalytics;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.godsdk.core.GodSDKInvite;
import com.lanveria.godsdk.core.GodSDKPush;
import com.lanveria.godsdk.core.GodSDKShare;
import com.lanveria.lordland.zongcaipoker.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GodSDKHelper {
	/**
	 * 标记是否需要退出SDK
	 */
	private boolean mIsQuitRequired = false;

	/**
	 * 悬浮窗是否显示
	 */
	private boolean mIsFloatViewRequired = false;

	/**
	 * Login tags that onLoginSuccess and onLoginFailed dispatch on; any other tag is ignored by
	 * both.
	 */
	public static final String TAG_LOGIN_FB = "facebook";
	public static final String TAG_LOGIN_QX = "sysato";

	/**
	 * Passed to setDebugMode of the core, IAP, account, push and analytics modules in init.
	 */
	private static boolean mDebugSwitch = true;

	/**
	 * Set by onQuitSuccess and cleared by onQuitCancel; onDestroy reads it to decide whether to
	 * release the SDK and kill the process.
	 */
	private boolean mShouldDestoryAndKillProcess = false;

	private static GodSDKHelper instance = null;// 使用单例模式保持一个静态单例

	private GodSDKHelper() {
	}

	/**
	 * The null check here is done outside the lock; initInstance repeats it under synchronization,
	 * so init() runs only once even if two threads race here.
	 */
	public static GodSDKHelper getInstance() {
		if (instance == null) {
			initInstance();
		}
		return instance;
	}

	private static synchronized void initInstance() {
		if (instance == null) {
			instance = new GodSDKHelper();
			// Constructing and initialising happen together here, which means the first caller of
			// getInstance triggers SDK start-up and needs Game.mActivity already set.
			instance.init();
		}
	}

	private void checkIsQuitRequired() {
		mIsQuitRequired = GodSDK.getInstance().isQuitRequired();
	}

	private void checkIsFloatViewRequired() {
		mIsFloatViewRequired = GodSDKAccount.getInstance()
				.isFloatViewRequired();
	}

	private void loginCallLuaBack(int flag, String loginTag, String userId) {
	}

	/**
	 * flag：0 失败 1 成功 userid 如果flag为1 返回参数后台切换帐号的用户id
	 * 
	 * @param flag
	 * @param loginTag
	 * @param userId
	 */
	private void switchAccountCallLuaback(final int flag,
			final String loginTag, final String userId) {
		// Lua receives flag 1 with the new userId after a successful switch, or flag 0 with no
		// userId key after a failure. The key is also left out when the SDK returns an empty id.
		final Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("flag", flag);
		resultMap.put("loginTag", loginTag);
		if (!TextUtils.isEmpty(userId)) {
			resultMap.put("userId", userId);
		}
		// The map is built on the caller's thread, but the Lua bridge is only touched from the Lua
		// thread.
		Game.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				callLua("switchAccountCallLuaback", resultMap);
			}
		});
	}

	/**
	 * Hands a result map to Lua as JSON: dict table name gets it under "data", then
	 * "NativeEvent." + name is called. Runs on the Lua thread.
	 */
	private static void callLua(String name, Map<?, ?> resultMap) {
		AppActivity.dict_set_string(name, "data", new JsonUtil(resultMap).toString());
		AppActivity.call_lua("NativeEvent." + name);
	}

	/** ------------------特殊后台切换帐号(弹框)---------------------- */
	private void godsdkSDKSwitchAccountCallLuaBack(String loginTag, int flag,
			String userId) {
		// Flag is 1 on success with the userId, -1 on failure, and 0 when the SDK reports a switch
		// without a result; only the success path supplies a userId.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("loginTag", loginTag);
		resultMap.put("flag", flag);
		if (!TextUtils.isEmpty(userId)) {
			resultMap.put("userId", userId);
		}
		Game.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				callLua("godsdkSDKSwitchAccountCallLuaBack", resultMap);
			}
		});
	}

	/** ------------------特殊后台注销---------------------- */
	private void godsdkSDKLogoutCallLuaBack(String loginTag, int flag) {
		// Flag follows the same scheme: 1 success, -1 failure, 0 for the plain onSDKLogout notice.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("loginTag", loginTag);
		resultMap.put("flag", flag);
		Game.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				callLua("godsdkSDKLogoutCallLuaBack", resultMap);
			}
		});
	}

	/** ------------------付费结果调用--------------------- */
	private void payResultCallLua(final String payResult) {
		Game.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Each outcome is reported to Lua as an int: 1 complete, 2 error, 0 cancel.
	 */
	private InviteListener mInviteListner = new InviteListener() {

		@Override
		public void onError(CallbackStatus status, String gid) {
			System.out.println("devA 邀请失败");
			LuaEvent.inviteCallBack(2);
		}

		@Override
		public void onComplete(CallbackStatus status, String gid) {
			System.out.println("devA 邀请成功");
			LuaEvent.inviteCallBack(1);
		}

		@Override
		public void onCancel(CallbackStatus status, String gid) {
			System.out.println("devA 邀请取消");
			LuaEvent.inviteCallBack(0);
		}
	};

	/**
	 * Uses the same 1/2/0 coding as the invite listener; the channel and action are only logged.
	 */
	private ShareListener mSDKShareListner = new ShareListener() {

		@Override
		public void onError(CallbackStatus status, String channel, int action) {
			System.out.println("devA 分享失败");
			LuaEvent.shareCallBack(2);
		}

		@Override
		public void onComplete(CallbackStatus status, String channel, int action) {
			System.out.println("devA 分享成功");
			String data = status.getMsg();
			System.out.println("devA data=" + data + ",channel=" + channel
					+ ",action=" + action);
			LuaEvent.shareCallBack(1);
		}

		@Override
		public void onCancel(CallbackStatus status, String channel, int action) {
			System.out.println("devA 分享取消");
			LuaEvent.shareCallBack(0);
		}
	};

	private SDKListener mSDKListner = new SDKListener() {

		@Override
		public void onQuitSuccess(CallbackStatus status) {
			// Setting the flag before finish() matters: finishing the activity leads to onDestroy,
			// which reads it to release the SDK and kill the process.
			mShouldDestoryAndKillProcess = true;
			Game.mActivity.finish();
		}

		@Override
		public void onQuitCancel(CallbackStatus status) {
			mShouldDestoryAndKillProcess = false;
		}

		@Override
		public void onInitSuccess(CallbackStatus status) {
			System.out.println("devA godSdk onInitSuccess");
		}

		@Override
		public void onInitFailed(CallbackStatus status) {
			System.out.println("DevA godSdk onInitFailed");
		}
	};

	private AccountListener mAccountListener = new AccountListener() {

		@Override
		public void onSwitchAccountSuccess(CallbackStatus status, String loginTag) {
			// 获取当前帐号的userId
			String userId = GodSDKAccount.getInstance().getUserId(
					Game.mActivity, loginTag);
			// The userId is fetched from the SDK for the tag that just switched, not taken from
			// the callback.
			switchAccountCallLuaback(1, loginTag, userId);
		}

		@Override
		public void onSwitchAccountFailed(CallbackStatus status, String loginTag) {
			switchAccountCallLuaback(0, loginTag, null);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void onLoginSuccess(CallbackStatus status, String loginTag) {
			System.out.println("devB onLoginSuccess  loginTag = "+loginTag);
			// loginTag must be non-null, since equals is called on it. A tag matching neither
			// constant produces no login callback to the game.
			if (loginTag.equals(TAG_LOGIN_FB)) {
				System.out.println("devB Facebook onLoginBack ----------->");
				// Facebook login info arrives asynchronously through a special method. Sysato's
				// is read synchronously below.
				GodSDKAccount.getInstance().callSpecialMethod(loginTag,
						"getLoginExtraInfos", null, new SpecialMethodListener() {

							@Override
							public void onCallSuccess(CallbackStatus status,
									Map extras) {
								System.out
										.println("devB Facebook onLoginBack 02----------->");
								// The login info is read from the status extras, not from the
								// extras argument, and passed on with an empty first argument.
								String loginInfo = (String) status.getExtras().get(
										"loginInfo");
								LoginFB.instance().onLoginBack("", loginInfo);
							}

							@Override
							public void onCallFailed(CallbackStatus status,
									Map extras) {
								System.out
										.println("devB Facebook onLoginBack 01 ----------->");
							}
						});
			} else if (loginTag.equals(TAG_LOGIN_QX)) {
				System.out
						.println("devB Sysato onLoginBack ----------->");
				// Here the login info comes straight from getLoginExtraInfos; a missing map or key
				// makes onLoginBack receive null, or the get throws if the map itself is null.
				String loginInfo = (String) GodSDKAccount.getInstance()
						.getLoginExtraInfos(AppActivity.mActivity, TAG_LOGIN_QX)
						.get("loginInfo");
				Sysato.instance().onLoginBack("", loginInfo);
			}
		}

		@Override
		public void onLoginFailed(CallbackStatus status, String loginTag) {
			System.out.println("devA 登陆失败  loginTag = "+loginTag);
	        System.out.println("devA 登陆失败  msg = "+status.getMsg());
	        System.out.println("devA 登陆失败  states = "+status.getMainStatus());
			// Failure is routed by the same tag rules as success, so an unknown tag is only
			// logged.
			if (loginTag.equals(TAG_LOGIN_FB)) {
				LoginFB.instance().onLoginFailed();
			} else if (loginTag.equals(TAG_LOGIN_QX)) {
				Sysato.instance().onLoginFailed();
			}
		}

		@Override
		public void onLogoutSuccess(CallbackStatus status, String loginTag) {
			System.out.println("devA 登出成功 loginTag = "+loginTag);
		}

		@Override
		public void onLogoutFailed(CallbackStatus status, String loginTag) {
			System.out.println("devA 登出失败 loginTag = "+loginTag);
		}

		@Override
		public void onSDKSwitchAccountSuccess(CallbackStatus status,
				String loginTag) {
			String userId = GodSDKAccount.getInstance().getUserId(
					Game.mActivity, loginTag);
			godsdkSDKSwitchAccountCallLuaBack(loginTag, 1, userId);
		}

		@Override
		public void onSDKSwitchAccountFailed(CallbackStatus status,
				String loginTag) {
			godsdkSDKSwitchAccountCallLuaBack(loginTag, -1, null);
		}

		@Override
		public void onSDKSwitchAccount(CallbackStatus status, String loginTag) {
			godsdkSDKSwitchAccountCallLuaBack(loginTag, 0, null);

		}

		@Override
		public void onSDKLogoutSuccess(CallbackStatus status, String loginTag) {
			godsdkSDKLogoutCallLuaBack(loginTag, 1);
		}

		@Override
		public void onSDKLogoutFailed(CallbackStatus status, String loginTag) {
			godsdkSDKLogoutCallLuaBack(loginTag, -1);
		}

		@Override
		public void onSDKLogout(CallbackStatus status, String loginTag) {
			godsdkSDKLogoutCallLuaBack(loginTag, 0);
		}

	};

	private IAPListener mIAPListener = new IAPListener() {

		@Override
		public void onPaySuccess(CallbackStatus status, String payMode) {// 支付成功
			System.out.println("devA godSdk onPaySuccess " + "pmode = "
					+ payMode + " status = " + status);
			Map<String, Object> params = null;
			try {
				// The result always starts with "ret" 0. Extras are merged afterwards with putAll,
				// so an extras key named "ret" would replace it; for example, extras {"ret":5}
				// give {"ret":5}.
				params = new HashMap<String, Object>();
				params.put("ret", 0);

				Map<String, Object> map = status.getExtras();
				if (map != null) {
					System.out.println("devA godSdk onPaySuccess"
							+ "extras = " + map);
					params.putAll(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If building the map threw, params is still whatever was assigned before the throw,
			// and JsonUtil receives that.
			JsonUtil jsonUtil = new JsonUtil(params);
			String result = jsonUtil.toString();
			System.out.println("devA godsdk 支付成功 调用java类 luaevent");
			LuaEvent.onSuccessPay(result, payMode);
		}

		@Override
		public void onPayFailed(CallbackStatus status, String payMode) {
			System.out.println("devB godSdk onPayFailed pmode = "
					+ payMode + " status = " + status);
			System.out.println("devB mgs = " + status.getMsg());
			String result = null;
			Map<String, Object> params = null;
			try {

				params = new HashMap<String, Object>();
				// Failed payments start from "ret" 1, with the same merge order as the success
				// path.
				params.put("ret", 1);
				Map<String, Object> map = status.getExtras();
				if (map != null) {
					System.out.println("devA godSdk onPayFailed" + "extras = "
							+ map);
					params.putAll(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			JsonUtil jsonUtil = new JsonUtil(params);
			result = jsonUtil.toString();

			// Sub-status 20100 and 20101 are logged separately from every other value; each branch
			// passes the same result and payMode to LuaEvent.onFailedPay.
			if (status.getSubStatus() == 20100) {
				System.out.println("devA 11111 支付失败");
				LuaEvent.onFailedPay(result, payMode);
			} else if (status.getSubStatus() == 20101) {
				System.out.println("devA 22222 支付失败");
				LuaEvent.onFailedPay(result, payMode);
			} else {
				System.out.println("devA 33333 支付失败");
				LuaEvent.onFailedPay(result, payMode);
			}
		}
	};

	private PushListener mPushListener = new PushListener() {

		@Override
		public void onSetTagsSuccess(CallbackStatus status, String types) {
		}

		@Override
		public void onSetTagsFailed(CallbackStatus status, String types) {
		}

		@Override
		public void onRemoveTagsSuccess(CallbackStatus status, String types) {
		}

		@Override
		public void onRemoveTagsFailed(CallbackStatus status, String types) {
		}

		@Override
		public void onRemoveAliasSuccess(CallbackStatus status, String types) {
		}

		@Override
		public void onRemoveAliasFailed(CallbackStatus status, String types) {
		}

		@Override
		public void onAddAliasSuccess(CallbackStatus status, String types) {
		}

		@Override
		public void onAddAliasFailed(CallbackStatus status, String types) {
		}

	};

	public void init() {
		System.out.println("devA godsdk init()");
		// Listeners are registered before initSDK, so any callback the SDK fires while starting up
		// has a receiver.
		GodSDK.getInstance().setSDKListener(mSDKListner);
		GodSDKIAP.getInstance().setIAPListener(mIAPListener);
		GodSDKAccount.getInstance().setAccountListener(mAccountListener);
		GodSDKPush.getInstance().setPushListener(mPushListener);
		GodSDKShare.getInstance().setShareListener(mSDKShareListner);
		GodSDKInvite.getInstance().setInviteListener(mInviteListner);
		GodSDK.getInstance().setDebugMode(mDebugSwitch);
		GodSDKIAP.getInstance().setDebugMode(mDebugSwitch);
		GodSDKAccount.getInstance().setDebugMode(mDebugSwitch);
		GodSDKPush.getInstance().setDebugMode(mDebugSwitch);
		GodSDKAnalytics.getInstance().setDebugMode(mDebugSwitch);
		// The iterator yields 20001 through 20100: i starts at 20000, hasNext allows i up to 19
		// below end, and next increments before returning, giving 100 values in all.
		boolean b = GodSDK.getInstance().initSDK(
				Game.mActivity,
				new GodSDK.IGodSDKIterator<Integer>() {
					private int i = 20000;
					private final int end = 20100;

					@Override
					public boolean hasNext() {
						return i < end ;
					}

					@Override
					public Integer next() {
						i++;
						return i;
					}
				});
		System.out.println("devAinitSDK b = " + b);
		// Both flags are read only after initSDK, so they reflect the SDK's started state.
		checkIsQuitRequired();
		checkIsFloatViewRequired();
		
        // The last stored client id is loaded before push is turned on.
        GeTuiHelper.loadLastClientId(Game.mActivity);
		GodSDKPush.getInstance().turnOnPush(Game.mActivity);  
        
        //设置两次退出时间间隔  
        GodSDKAnalytics.getInstance().setSessionContinueMillis(60*1000);  
        //检测未捕获异常  
        GodSDKAnalytics.getInstance().setCatchUncaughtExceptions(Game.mActivity,true);
	}

	public String getChannelSymbol(Context context) {
		return GodSDK.getChannelSymbol(context);
	}

	public Set<String> getSupportingPmodesForLua() {
		return GodSDKIAP.getInstance().getSupportingPmodes();
	}

	/**
	 * ------------------注销帐号---------------------
	 */
	public void requestLogout(String loginTag) {
		// When the SDK reports no logout support, the call is dropped and no callback follows.
		if (GodSDKAccount.getInstance().isSupportLogout()) {
			GodSDKAccount.getInstance().requestLogout(Game.mActivity, loginTag);
		}
	}

	public boolean isQuitRequired() {
		return mIsQuitRequired;
	}

	public void requestGodSDKPay(String payMode, String payParams) {
		GodSDKIAP.getInstance().requestPay(Game.mActivity, payMode, payParams);
	}

	/** ------------------支付宝快捷检测用户状态---------------------- */
	public void AlipaySimpleCheckAccount(Activity luaActivity) {
		// Returns without any Lua result when the pay mode does not support checkAccount.
		if (!GodSDKIAP.getInstance().isSupportMethod("265", // 支付宝pmode
				"checkAccount")) {
			return;
		}
		Map paraMap = new HashMap();
		paraMap.put("activity", luaActivity);
		GodSDKIAP.getInstance().callSpecialMethod(
				"265",
				"checkAccount",
				paraMap,
				new SpecialMethodListener() {
					@Override
					public void onCallSuccess(CallbackStatus status, Map resultMap) {
						try {
							// A Boolean true becomes "1" and false "0". A missing or non-Boolean
							// "result" throws inside the try and is swallowed, so nothing is
							// written.
							final String ret = ((Boolean) resultMap
									.get("result")).booleanValue() ? "1" : "0";
							AppActivity.mActivity.runOnLuaThread(new Runnable() {
								@Override
								public void run() {
									 // Only the dict value is set; no Lua function is called, so
									 // Lua has to read _AlixCheckAccountResult itself.
									 AppActivity.dict_set_string(
									 "_AlixCheckAccountResult", "result", ret);
								}
							});
						} catch (Exception e) {

						}
					}

					@Override
					public void onCallFailed(CallbackStatus status, Map resultMap) {

					}
				});
	}

	/**
	 * Takes a JSON string whose "method" member names the SDK method, for example {"method":"x"}.
	 * Empty input, unparsable JSON or a missing or empty "method" returns without calling the SDK.
	 * The raw string is forwarded as well, under "params".
	 */
	public void callSpecialMethod(final String params) {

		final Map paraMap = new HashMap();
		paraMap.put("Activity", Game.mActivity);
		paraMap.put("params", params);

		String methodName = "";
		if (!TextUtils.isEmpty(params)) {
			try {
				methodName = new JSONObject(params).optString("method", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if ("".equals(methodName)) {
			return;
		}
		GodSDKAccount.getInstance().callSpecialMethod(methodName, paraMap,
				new SpecialMethodListener() {

					@Override
					public void onCallSuccess(CallbackStatus status,
							final Map resultMap) {
						// The method name is read back from the result map for logging only; the
						// whole map is what reaches Lua.
						String methodName = (String) resultMap.get("method");

						GodSDK.getInstance()
								.getDebugger()
								.d("---- godsdkHelper---->callSpecialMethod suc content:"
										+ ";methodName:" + methodName);

						Game.mActivity.runOnLuaThread(new Runnable() {
							public void run() {
								callLua("callSpecialMethod", resultMap);
							}
						});
					}

					@Override
					public void onCallFailed(CallbackStatus status, Map resultMap) {
						// Failures are only logged; Lua receives nothing, so it cannot tell a
						// failure from a call that never answered.
						String methodName = (String) resultMap.get("method");
						GodSDK.getInstance()
								.getDebugger()
								.d("---- godsdkHelper-------->callSpecialMethod failed content:"
										+ ";methodName:" + methodName);
					}
				});
	}

	/**
	 * Returns nothing directly: the answer reaches Lua later as isSupport 1 or 0 through callLua.
	 */
	public void isSupportSwitchAccountForLua(String loginTag) {
		boolean b = GodSDKAccount.getInstance().isSupportSwitchAccount(
				loginTag);
		final Map<String,Object> map = new HashMap<String, Object>();
		map.put("isSupport", b ? 1 : 0);
		Game.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				callLua("isSupportSwitchAccountForLua", map);
			}
		});
	}

	/**
	 * 默认登陆方式
	 */
	public String getDefaultLoginTagsForLua() {
		return GodSDKAccount.getInstance().getDefaultLoginTag();
	}

	/**
	 * 返回支持的登陆方式
	 */
	public Set<String> getSupportLoginTagsForLua() {
		return GodSDKAccount.getInstance().getSupportLoginTags();
	}

	/**
	 * ------------------切换帐号---------------------
	 */
	public void requestSwitchAccount(String loginTag) {
		GodSDKAccount.getInstance().requestSwitchAccount(Game.mActivity,
				loginTag);
	}

	/**
	 * -----------------登录---------------------
	 */
	public void requestLogin(String loginTag) {
		GodSDKAccount.getInstance().requestLogin(Game.mActivity, loginTag);
	}

	/**
	 * ------------------Android物理退出---------------------
	 */
	public void quit() {
		// Does nothing when the SDK said at init that it needs no quit step; requestGodSDKQuit
		// below calls quit regardless of that flag.
		if (mIsQuitRequired) {
			GodSDK.getInstance().quit(Game.mActivity);
		}
	}

	public void onCreate() {
		ActivityAgent.onCreate(Game.mActivity);
	}

	public void onStart() {
		ActivityAgent.onStart(Game.mActivity);
	}

	public void onRestart() {
		ActivityAgent.onRestart(Game.mActivity);
	}

	public void onResume() {
		// The agent is notified before the float view is shown, and in onPause before it is
		// hidden.
		ActivityAgent.onResume(Game.mActivity);
		if (mIsFloatViewRequired) {
			GodSDKAccount.getInstance().showFloatView(Game.mActivity);
		}
	}

	public void onPause() {
		ActivityAgent.onPause(Game.mActivity);
		if (mIsFloatViewRequired) {
			GodSDKAccount.getInstance().hideFloatView(Game.mActivity);
		}
	}

	public void onStop() {
		ActivityAgent.onStop(Game.mActivity);
	}

	public void onDestroy() {
		ActivityAgent.onDestroy(Game.mActivity);
		// Only a quit confirmed through onQuitSuccess ends the process here; any other destroy
		// just forwards to ActivityAgent.
		if (mShouldDestoryAndKillProcess) {
			GodSDK.getInstance().release(Game.mActivity);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public void onNewIntent(Intent intent) {
		ActivityAgent.onNewIntent(Game.mActivity, intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityAgent.onActivityResult(Game.mActivity, requestCode, resultCode, data);
	}

	public void requestGodSDKQuit() {
		GodSDK.getInstance().quit(Game.mActivity);
	}
}
