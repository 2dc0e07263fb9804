/*
 * Stand-in for the telecom sign-in's result: the player's uid, subscription id and extra
 * information (its sign-in token among them), as the sign-in handed them over.
 */
package com.twm.android.ssoutil;

import java.util.HashMap;
import java.util.Map;

public class LoginData {

	private final String mUid;
	private final String mSubscrId;
	private final Map<String, String> mExtraInfo;

	public LoginData(String uid, String subscrId, Map<String, String> extraInfo) {
		mUid = uid;
		mSubscrId = subscrId;
		mExtraInfo = new HashMap<String, String>(extraInfo);
	}

	public String getUid() {
		return mUid;
	}

	public String getSubscrId() {
		return mSubscrId;
	}

	public String getExtraInfo(String key) {
		return mExtraInfo.get(key);
	}
}
