/*
 * Receives a special method's outcome; on success GodSDK passes on the map the method returned.
 */
package com.lanveria.godsdk.callback;

import java.util.Map;

@SuppressWarnings("rawtypes")
public interface SpecialMethodListener {

	void onCallSuccess(CallbackStatus status, Map resultMap);

	void onCallFailed(CallbackStatus status, Map resultMap);
}
