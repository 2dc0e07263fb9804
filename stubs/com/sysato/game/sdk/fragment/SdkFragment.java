/*
 * Stand-in for the game platform's screens (sign-in, password, items, pay, share and invite),
 * which its service would show: plain views built in code. Each screen's listener is registered
 * by SysatoUtils and found again by the listener_id that SysatoActivity hands on.
 */
package com.sysato.game.sdk.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SdkFragment extends Fragment {

	private static final SparseArray<Object> sListeners = new SparseArray<Object>();
	private static int sNextId;

	static synchronized int put(Object listener) {
		sNextId++;
		sListeners.put(sNextId, listener);
		return sNextId;
	}

	/** This screen's listener, by the listener_id of its arguments. */
	Object listener() {
		synchronized (SdkFragment.class) {
			return sListeners.get(getArguments().getInt("listener_id"));
		}
	}

	/** Back closes the screen, after onBack has told the listener. */
	public boolean handleKeyEvent(KeyEvent event) {
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			onBack();
			done();
		}
		return true;
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	void onBack() {
	}

	void done() {
		getActivity().finish();
	}

	LinearLayout column() {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}

	TextView text(LinearLayout parent, String text) {
		TextView view = new TextView(getActivity());
		view.setText(text);
		parent.addView(view);
		return view;
	}

	EditText field(LinearLayout parent, String hint) {
		EditText view = new EditText(getActivity());
		view.setHint(hint);
		parent.addView(view);
		return view;
	}

	Button button(LinearLayout parent, String text, View.OnClickListener onClick) {
		Button view = new Button(getActivity());
		view.setText(text);
		view.setOnClickListener(onClick);
		parent.addView(view);
		return view;
	}
}
