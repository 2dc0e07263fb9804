/*
 * Contract for a top-level plug-in: initSDK takes string parameters and an SDKListener, and
 * getPluginByType returns a part as a plain Object that callers must cast. quit, release and the
 * lifecycle listener tie it to the activity.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.core.PluginType;

import java.util.Map;

/**
 * A plug-in as the manifest names it: it hands out its account, pay, share and invite parts.
 */
public interface SDKPluginProtocol {

	boolean initSDK(Activity activity, Map<String, String> params, SDKListener listener);

	Object getPluginByType(PluginType type) throws Exception;

	ActivityLifeCycleListener getActivityLifeCycleListener();

	boolean isQuitRequired();

	void quit(Activity activity, SDKListener listener);

	void release(Activity activity);
}
