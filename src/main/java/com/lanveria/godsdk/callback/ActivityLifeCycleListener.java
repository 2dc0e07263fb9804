/*
 * Mirrors the Activity lifecycle callbacks plus onNewIntent and onActivityResult. ActivityAgent
 * forwards each event, with the same arguments, to every registered implementation in registration
 * order.
 */
package com.lanveria.godsdk.callback;

import android.app.Activity;
import android.content.Intent;

public interface ActivityLifeCycleListener {

	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onNewIntent(Activity activity, Intent intent);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
