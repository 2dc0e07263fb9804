/*
 * Each lifecycle override calls the superclass first and then forwards the same event to
 * GodSDKHelper's matching method. In onCreate this order means AppActivity has already set
 * mActivity and the image path before any bridge's init runs; GodSDKHelper is started last, after
 * the bridges.
 */
package com.lanveria.lordland.zongcaipoker;

import android.content.Intent;
import android.os.Bundle;

import com.lanveria.entity.godsdk.GodSDKHelper;
import com.lanveria.entry.fb.LoginFB;
import com.lanveria.entry.sysato.Sysato;
import com.lanveria.iap.qx.SysatoPay;
import com.lanveria.iap.sms.SmsPay;
import com.lanveria.made.AppGame;

/**
 * The game, started by Launcher once the licence check has passed. It sets going the sign-in,
 * share and pay bridges and hands its lifecycle to the godsdk plug-ins.
 */
public class Game extends AppGame {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These run after super.onCreate, so AppActivity.mActivity already refers to this activity
		// when they init.
		LoginFB.instance().init();
		Sysato.instance().init();
		SysatoPay.instance().init();
		SmsPay.instance().init();
		GodSDKHelper.getInstance().onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GodSDKHelper.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GodSDKHelper.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GodSDKHelper.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GodSDKHelper.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GodSDKHelper.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// GodSDKHelper hears of destroy only after the superclass has run its own onDestroy.
		GodSDKHelper.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GodSDKHelper.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request and result codes reach GodSDKHelper unchanged, after the superclass has seen
		// them.
		GodSDKHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
