/*
 * Stand-in for the Tapjoy ad SDK, which no package registry serves. The ad service is not
 * rebuilt: connecting succeeds, no ad is ever served and showing one shows nothing.
 */
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {
	/** The error code given when no full-screen ad is available. */
	public static final int NO_AD = 0;
	private static TapjoyConnect sInstance;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, Object> flags, TapjoyConnectNotifier notifier) {
		sInstance = new TapjoyConnect();
		notifier.connectSuccess();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return sInstance;
	}

	public void getFullScreenAd(TapjoyFullScreenAdNotifier notifier) {
		notifier.getFullScreenAdResponseFailed(NO_AD);
	}

	public void showFullScreenAd() {
	}

	public void appPause() {
	}

	public void appResume() {
	}

	/** No video ad ever plays, so the notifier is never called. */
	public void setVideoNotifier(TapjoyVideoNotifier notifier) {
	}
}
