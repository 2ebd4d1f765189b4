/*
 * Shared helpers for the player tests. intent() builds the launch intent with a fixed video id and
 * type plus extra key/value pairs, and start() runs the activity through setup. The other helpers
 * move the main looper's clock, wait on real background work, cut the network, reach the video
 * shadow and collect logged analytics events. Looper time moves only when a test calls idleFor,
 * idle or waitFor.
 */
package com.lanbezo.yogadaren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

/** Starts the player as another app does and lets its looper and background tasks run. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
	static final String ID = "XNDk";
	static final String TYPE = "mp4";

	/**
	 * extras come as alternating key and value; an odd count throws at the last key's missing
	 * value.
	 */
	static Intent intent(String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
				.putExtra(PlayerActivity.PLAY_URI, ID).putExtra(PlayerActivity.PLAY_TYPE, TYPE);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	static PlayerActivity start(String... extras) {
		return Robolectric.buildActivity(PlayerActivity.class, intent(extras)).setup().get();
	}

	/** A player whose m3u8 fallback has started playback, with the controller and listeners. */
	static PlayerActivity playing() {
		PlayerActivity player = start();
		// 15 s of looper time is when the m3u8 fallback takes over if nothing else has made
		// progress, as StreamTest checks.
		idleFor(15000);
		return player;
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Polls by the real clock for up to 10 s and runs posted main-thread work between checks, so
	 * results from background tasks get delivered. The test fails on timeout.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active network that reports DISCONNECTED, so Util.checkConnectivity returns false.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	static ShadowVideoView video(PlayerActivity player) {
		return shadowOf(player.mVideoView);
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static List<String> events() {
		List<String> events = new ArrayList<String>();
		// Messages logged under MobclickAgent, in order; an event with a label or count reads
		// "event label".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			events.add(item.msg);
		}
		return events;
	}
}
