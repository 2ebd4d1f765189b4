/*
 * Stand-in for the Umeng analytics SDK, which no package registry serves. The analytics service
 * is not rebuilt: each event is written to the log under tag MobclickAgent, and no online
 * parameters are served.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String event) {
		Log.i(TAG, event);
	}

	public static void onEvent(Context context, String event, String label) {
		Log.i(TAG, event + " " + label);
	}

	public static void onEvent(Context context, String event, int count) {
		Log.i(TAG, event + " " + count);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Online parameters are not served here, so every one is empty. */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
