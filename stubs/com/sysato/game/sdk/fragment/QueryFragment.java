/*
 * Stand-in for the game platform's item screen: it answers the stand-in's item list.
 */
package com.sysato.game.sdk.fragment;

import com.sysato.game.sdk.OnQueryListener;
import com.sysato.game.sdk.PayItem;

public class QueryFragment extends SdkFragment {

	public static final PayItem[] ITEMS = { new PayItem(1, "100 gems", 30), new PayItem(2, "550 gems", 150) };

	public static int register(OnQueryListener listener) {
		return put(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		((OnQueryListener) listener()).onQuerySuccess(ITEMS);
		done();
	}
}
