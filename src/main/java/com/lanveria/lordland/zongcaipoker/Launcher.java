/*
 * Supplies Game as the target that the ForwardActivity base class asks for through
 * getTargetActivity.
 */
package com.lanveria.lordland.zongcaipoker;

import net.renvifen.hamiapps.sdk.ForwardActivity;

/**
 * The app's entry: checks the licence through the store app, then starts the game.
 */
public class Launcher extends ForwardActivity {

	@Override
	public Class<?> getTargetActivity() {
		return Game.class;
	}
}
