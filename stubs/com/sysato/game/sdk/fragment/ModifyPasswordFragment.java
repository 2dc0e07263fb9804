/*
 * Stand-in for the game platform's password screen: it takes the old and the new password;
 * Back cancels.
 */
package com.sysato.game.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sysato.game.sdk.OnModifyPasswordListener;

public class ModifyPasswordFragment extends SdkFragment {

	public static int register(OnModifyPasswordListener listener) {
		return put(listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = column();
		final EditText oldPassword = field(layout, "Old password");
		final EditText newPassword = field(layout, "New password");
		button(layout, "Change", new View.OnClickListener() {
			public void onClick(View v) {
				for (EditText field : new EditText[] { oldPassword, newPassword }) {
					if (field.getText().length() == 0) {
						field.setError("Enter a password");
						return;
					}
				}
				((OnModifyPasswordListener) listener()).onModifySuccess();
				done();
			}
		});
		return layout;
	}

	@Override
	void onBack() {
		((OnModifyPasswordListener) listener()).onModifyFailed();
	}
}
