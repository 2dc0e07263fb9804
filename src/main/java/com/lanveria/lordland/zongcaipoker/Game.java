package com.lanveria.lordland.zongcaipoker;

import android.os.Bundle;

import com.lanveria.made.AppGame;

/**
 * The game, started by Launcher once the licence check has passed.
 */
public class Game extends AppGame {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
