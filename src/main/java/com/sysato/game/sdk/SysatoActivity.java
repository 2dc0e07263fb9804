/*
 * Hosts one SDK screen chosen by the launching intent. onCreate builds a fullscreen, untitled
 * window around a frame container with a generated id, maps the auto_action extra to a fragment,
 * and installs that fragment with the whole extras bundle as its arguments. Key events and
 * activity results are then routed to whichever fragment sits in that container.
 */
package com.sysato.game.sdk;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import com.sysato.game.sdk.fragment.ModifyPasswordFragment;
import com.sysato.game.sdk.fragment.QueryFragment;
import com.sysato.game.sdk.fragment.SdkFragment;
import com.sysato.game.sdk.fragment.ShareFragment;
import com.sysato.game.sdk.fragment.InviteFragment;
import com.sysato.game.sdk.fragment.LoginFragment;
import com.sysato.game.sdk.fragment.PayFragment;
import com.sysato.game.sdk.util.ResourceUtils;

/**
 * <p>
 * 游戏统一登录、统一充值对应的Activity，该Activity按照游戏开发者指示打开指定的登录或充值界面。
 * </p>
 *
 */
public class SysatoActivity extends Activity {

	/**
	 * The id is generated at runtime, so this field is the only handle for finding the hosted
	 * fragment.
	 */
	private int containerId;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		SdkFragment fragment = (SdkFragment) getFragmentManager().findFragmentById(containerId);
		// The fragment sees keys first; normal dispatch, such as back handling, runs only when it
		// returns false.
		if (null != fragment && fragment.handleKeyEvent(event))
			return true;
		else
			return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SdkFragment fragment = (SdkFragment) getFragmentManager().findFragmentById(containerId);
		if (null != fragment)
			fragment.handleActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, since Android requires window features to be
		// requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		FrameLayout container = new FrameLayout(getApplicationContext());
		container.setId(ResourceUtils.generateId());
		containerId = container.getId();
		
		setContentView(container);
		Bundle args = getIntent().getExtras();
		// The extras must exist and hold an integer auto_action. For example, pay sets 3, which
		// createFragment turns into a PayFragment that also receives pay_item_id and extra_data.
		int action =  (Integer) args.get("auto_action");
		SdkFragment fragment = createFragment(action);
		if (null != fragment) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			fragment.setArguments(args);
			transaction.replace(containerId, fragment);
			transaction.commit();
		}
	}

	private SdkFragment createFragment(int action) {
		if (SysatoUtils.AUTO_LOGIN == action) {
			return new LoginFragment();
		} else if (SysatoUtils.AUTO_MODIFY_PASSWORD == action) {
			return new ModifyPasswordFragment();
		} else if (SysatoUtils.AUTO_LOAD_ITEMS == action) {
			return new QueryFragment();
		} else if (SysatoUtils.AUTO_PAY == action) {
			return new PayFragment();
		} else if (SysatoUtils.AUTO_SHARE == action) {
			return new ShareFragment();
		} else if (SysatoUtils.AUTO_INVITE == action) {
			return new InviteFragment();
		}
		
		// An unknown action leaves the activity showing an empty container.
		return null;
	}

}
