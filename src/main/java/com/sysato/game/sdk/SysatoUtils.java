package com.sysato.game.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.FacebookCallback;
import com.sysato.game.sdk.fragment.QueryFragment;
import com.sysato.game.sdk.fragment.ShareFragment;
import com.sysato.game.sdk.fragment.LoginFragment;
import com.sysato.game.sdk.fragment.ModifyPasswordFragment;
import com.sysato.game.sdk.fragment.PayFragment;
import com.sysato.game.sdk.lifecycle.LifecycleHelper;
import com.sysato.game.sdk.util.ResourceUtils;
import com.sysato.game.sdk.facebook.FaceBook;
import com.truecolor.tracker.ActivityTracker;
import com.truecolor.util.PayConfig;
import com.truecolor.util.PrefsUtil;

/**
 * <p>
 * 游戏SDK开放接口
 * </p>
 *
 */ 
public class SysatoUtils {

	/**
	 * A listener object cannot go into Intent extras, so only the int id from register travels,
	 * under listener_id.
	 */
	private static void startLogin(Activity activity, boolean isAutoLogin,
			OnLoginListener listener) {
		PayConfig.init(activity);
		int listenerId = LoginFragment.register(listener);
		Intent intent = new Intent(activity, SysatoActivity.class);
		intent.putExtra("auto_action", AUTO_LOGIN);
		intent.putExtra("listener_id", listenerId);
		intent.putExtra("auto_login", isAutoLogin);
		activity.startActivity(intent);
	}
	
	/**
	 * <p>保存应用的app key</p>
	 * @param activity 游戏入口Activity
	 * @param appKey  激活码
	 */
	public static void authorization(Activity activity, String appKey) {
		// The key is stored as given under "app_key", with no check.
		PrefsUtil.putString(activity.getApplicationContext(), "app_key", appKey);
	}

	/**
	 * <p>修改密码</p>
	 * <p>该方法在满足条件的情况下，会打开SDK的修改密码界面。修改密码操作结果会通过OnModifyPasswordListener监听器返回。</p>
	 * <p>修改密码必须满足的条件：</p>
	 * <p>1.已成功登录</p>
	 * @param activity 当前正在显示的Activity
	 * @param listener 修改密码监听器
	 */
	public static void changePassword(Activity activity, OnModifyPasswordListener listener) {
		PayConfig.init(activity);
		// Without a logged-in user id, the listener fails at once and no screen opens. With a null
		// listener the call does nothing.
		if (TextUtils.isEmpty(PayConfig.userId)) {
			if (null != listener)
				listener.onModifyFailed();
		} else {
			int listenerId = ModifyPasswordFragment.register(listener);
			Intent intent = new Intent(activity, SysatoActivity.class);
			intent.putExtra("auto_action", AUTO_MODIFY_PASSWORD);
			intent.putExtra("listener_id", listenerId);
			activity.startActivity(intent);
		}
	}

	/**
	 * <p>玩家邀请</p>
	 * @param activity 游戏Activity
	 * @param inviteText Facebook邀请信息
	 * @param inviteCode Facebook邀请码
	 * @param callback Facebook操作回调
	 */
	public static void invitation(Activity activity, String inviteText, String inviteCode,
			FacebookCallback callback) {
		// Invitation and share skip the login check and PayConfig.init. Both register their
		// callback through ShareFragment.
		int listenerId = ShareFragment.register(callback);
		Intent intent = new Intent(activity, SysatoActivity.class);
		intent.putExtra("auto_action", AUTO_INVITE);
		intent.putExtra("listener_id", listenerId);
		intent.putExtra("invite_text", inviteText);
		intent.putExtra("invite_code", inviteCode);
		activity.startActivity(intent);
	}

	/**
	 * <p>打开SDK的登录界面。</p> 
	 * @param activity 当前正在显示的Activity
	 * @param listener 登录监听器，可用于接收登录成功、失败的通知
	 */
	public static void login(Activity activity, OnLoginListener listener) {
		// Login always requests auto-login.
		startLogin(activity, true, listener);
	}

	/**
	 * <p>注销</p>
	 * @param activity 当前正在显示的Activity
	 * @param listener 注销监听器
	 */
	public static void logout(Activity activity, OnLogoutListener listener) {
		PayConfig.init(activity);
		if (TextUtils.isEmpty(PayConfig.userId)) {
			if (null != listener)
				listener.onLogoutFailed();
		} else {
			// Clears user id, level, server id, stored token and the Facebook session before
			// reporting success.
			PayConfig.setUserId(null);
			PayConfig.setUserLevel(null);
			PayConfig.setServerId(null);
			PrefsUtil.putString(activity.getApplicationContext(), "user_token",
					null);
			new FaceBook(activity).logout(activity.getApplicationContext());
			if (null != listener)
				listener.onLogoutSuccess();
		}
	}
	
	/**
	 * <p>从游戏Activity的onCreate中调用</p>
	 * @param activity 游戏入口Activity
	 */
	public static void onCreate(Activity activity) {
		// Only onCreate initialises PayConfig; the other lifecycle hooks rely on the entry points
		// doing so.
		PayConfig.init(activity);
		LifecycleHelper.onCreate();
	}
	
	/**
	 * <p>从游戏Activity的onDestroy中调用</p>
	 * @param activity 游戏入口Activity
	 */
	public static void onDestroy(Activity activity) {
		LifecycleHelper.onDestroy();
	}
	
	/**
	 * <p>从游戏Activity的onPause中调用</p>
	 * @param activity 游戏入口Activity
	 */
	public static void onPause(Activity activity) {
		LifecycleHelper.onPause();
		// Only pause and resume are reported to ActivityTracker.
		ActivityTracker.onPause(activity);
	}
	
	/**
	 * <p>从游戏Activity的onResume中调用</p>
	 * @param activity 游戏入口Activity
	 */
	public static void onResume(Activity activity) {
		LifecycleHelper.onResume();
		ActivityTracker.onResume(activity);
	}
	
	/**
	 * <p>从游戏Activity的onStart中调用</p>
	 * @param activity 游戏入口Activity
	 */
	public static void onStart(Activity activity) {
		LifecycleHelper.onStart();
	}
	
	/**
	 * <p>从游戏Activity的onStop中调用</p>
	 * @param activity 游戏入口Activity
	 */
	public static void onStop(Activity activity) {
		LifecycleHelper.onStop();
	}

	/**
	 * <p>游戏充值</p>
	 * <p>该方法在满足条件的情况下，会打开SDK的充值界面。充值操作结果会通过OnPayListener监听器返回。</p>
	 * <p>游戏充值必须满足的条件：</p>
	 * <p>1.已成功登录</p>
	 * @param activity 当前正在显示的Activity
	 * @param id 充值道具ID
	 * @param extension 附加数据
	 * @param listener 充值监听器，可用于接收充值结果的通知
	 */
	public static void pay(Activity activity, int id, String extension,
			OnPayListener listener) {
		PayConfig.init(activity);
		// The failure reason is the account_null string resource, and the same id and extension
		// are handed back.
		if (TextUtils.isEmpty(PayConfig.userId)) {
			if (null != listener)
				listener.onPayFailed(id, extension,
						ResourceUtils.getString(activity, "account_null"));
		} else {
			int listenerId = PayFragment.register(listener);
			Intent intent = new Intent(activity, SysatoActivity.class);
			intent.putExtra("auto_action", AUTO_PAY);
			intent.putExtra("listener_id", listenerId);
			// These extras reach the pay screen as fragment arguments through SysatoActivity.
			intent.putExtra("pay_item_id", id);
			intent.putExtra("extra_data", extension);
			activity.startActivity(intent);
		}
	}

	/**
	 * <p>查询游戏道具列表</p>
	 * <p>该方法在满足条件的情况下，会打开SDK的查询界面。查询道具操作结果会通过OnQueryListener监听器返回。</p>
	 * <p>查询道具必须满足的条件：</p>
	 * <p>1.已成功登录</p>
	 * @param activity 当前正在显示的Acitivity
	 * @param listener 查询监听器，查询成功时返回道具列表
	 */
	public static void query(Activity activity, OnQueryListener listener) {
		PayConfig.init(activity);
		if (TextUtils.isEmpty(PayConfig.userId)) {
			if (null != listener)
				listener.onQueryFailed();
		} else {
			int listenerId = QueryFragment.register(listener);
			Intent intent = new Intent(activity, SysatoActivity.class);
			intent.putExtra("auto_action", AUTO_LOAD_ITEMS);
			intent.putExtra("listener_id", listenerId);
			activity.startActivity(intent);
		}
	}

	/**
	 * <p>设置区服名称</p>
	 * @param serverId 区服名称
	 */
	public static void setServerId(String serverId) {
		// Stored as given; logout resets it to null.
		PayConfig.setServerId(serverId);
	}

	/**
	 * <p>设置玩家等级</p>
	 * @param userLevel 玩家等级
	 */
	public static void setUserLevel(String userLevel) {
		PayConfig.setUserLevel(userLevel);
	}
	
	/**
	 * 分享至FB
	 * @param activity 游戏Activity
	 * @param title 标题
	 * @param description 描述
	 * @param url 地址
	 * @param placeId 地址Id
	 * @param imageUrl 分享图片地址
	 * @param callback Facebook回调
	 */
	public static void share(Activity activity, String title, String description, String url,
			String placeId, String imageUrl, FacebookCallback callback) {
		int listenerId = ShareFragment.register(callback);
		Intent intent = new Intent(activity, SysatoActivity.class);
		intent.putExtra("auto_action", AUTO_SHARE);
		intent.putExtra("listener_id", listenerId);
		intent.putExtra("content_title", title);
		intent.putExtra("content_description", description);
		intent.putExtra("content_url", url);
		intent.putExtra("place_id", placeId);
		intent.putExtra("image_url", imageUrl);
		activity.startActivity(intent);
	}
	
	/**
	 * 修改密码
	 */
	static final int AUTO_MODIFY_PASSWORD = 4;
	/**
	 * 自动登录
	 */
	static final int AUTO_LOGIN = 1;
	/**
	 * 自动支付
	 */
	static final int AUTO_PAY = 3;
	/**
	 * 自动查询道具
	 */
	static final int AUTO_LOAD_ITEMS = 2;
	/**
	 * createFragment dispatches on codes 1 to 6. They must stay distinct, and any other value
	 * opens no fragment.
	 */
	static final int AUTO_SHARE = 5;
	static final int AUTO_INVITE = 6;
}
