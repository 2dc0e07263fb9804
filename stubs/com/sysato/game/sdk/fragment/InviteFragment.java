/*
 * Stand-in for the game platform's invite screen: the invitation, with Send and Cancel, which
 * answer the FacebookCallback that SysatoUtils registered with ShareFragment; Back cancels.
 */
package com.sysato.game.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class InviteFragment extends ShareFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = column();
		text(layout, getArguments().getString("invite_text"));
		answers(layout, "Send");
		return layout;
	}
}
