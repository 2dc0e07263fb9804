/*
 * Stand-in for the game platform's pay screen. No payment service is here: it answers unpaid,
 * unless a test's own call has marked the item paid.
 */
package com.sysato.game.sdk.fragment;

import com.sysato.game.sdk.OnPayListener;

import java.util.HashSet;
import java.util.Set;

public class PayFragment extends SdkFragment {

	private static final Set<Integer> sPaid = new HashSet<Integer>();

	public static int register(OnPayListener listener) {
		return put(listener);
	}

	/** For a test's own call only: the next payment for this item succeeds. */
	public static synchronized void markPaid(int itemId) {
		sPaid.add(itemId);
	}

	private static synchronized boolean takePaid(int itemId) {
		return sPaid.remove(itemId);
	}

	@Override
	public void onResume() {
		super.onResume();
		int itemId = getArguments().getInt("pay_item_id");
		String extra = getArguments().getString("extra_data");
		OnPayListener listener = (OnPayListener) listener();
		if (takePaid(itemId)) {
			listener.onPaySuccess(itemId, extra);
		} else {
			listener.onPayFailed(itemId, extra, "unpaid");
		}
		done();
	}
}
