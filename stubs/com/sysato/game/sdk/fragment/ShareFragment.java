/*
 * Stand-in for the game platform's share screen: what is shared, with Share and Cancel, which
 * answer the FacebookCallback; Back cancels.
 */
package com.sysato.game.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

public class ShareFragment extends SdkFragment {

	@SuppressWarnings("rawtypes")
	public static int register(FacebookCallback callback) {
		return put(callback);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	FacebookCallback callback() {
		return (FacebookCallback) listener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		LinearLayout layout = column();
		text(layout, args.getString("content_title"));
		text(layout, args.getString("content_description"));
		text(layout, args.getString("image_url"));
		answers(layout, "Share");
		return layout;
	}

	@SuppressWarnings("unchecked")
	void answers(LinearLayout layout, String send) {
		button(layout, send, new View.OnClickListener() {
			public void onClick(View v) {
				callback().onSuccess(new Sharer.Result(String.valueOf(System.currentTimeMillis())));
				done();
			}
		});
		button(layout, "Cancel", new View.OnClickListener() {
			public void onClick(View v) {
				onBack();
				done();
			}
		});
	}

	@Override
	void onBack() {
		callback().onCancel();
	}
}
