/*
 * Stand-in for the game platform's sign-in screen: an account name lets the player in (an empty
 * one is refused on the screen); Back cancels.
 */
package com.sysato.game.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sysato.game.sdk.OnLoginListener;
import com.truecolor.util.PayConfig;

import java.security.MessageDigest;

public class LoginFragment extends SdkFragment {

	public static int register(OnLoginListener listener) {
		return put(listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = column();
		final EditText account = field(layout, "Account");
		button(layout, "Sign in", new View.OnClickListener() {
			public void onClick(View v) {
				String name = account.getText().toString().trim();
				if (name.isEmpty()) {
					account.setError("Enter your account name");
					return;
				}
				long timestamp = System.currentTimeMillis() / 1000;
				PayConfig.setUserId(name);
				((OnLoginListener) listener()).onLoginSuccess(name, timestamp, sign(name + ":" + timestamp));
				done();
			}
		});
		return layout;
	}

	@Override
	void onBack() {
		((OnLoginListener) listener()).onLoginFailed();
	}

	/** The platform's signature of a sign-in: SHA-256 of the user id and time, as hex. */
	private static String sign(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
