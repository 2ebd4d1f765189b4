package com.lanbezo.yogadaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: opens the player under Robolectric from an Intent whose extras come from the
 * properties player.uri, player.type, player.api, player.tx, player.title and player.note, lets
 * it run for player.seconds (20 by default) and prints what it shows. Run by the README's start
 * command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerStart {
	@Test
	public void start() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
		String[][] extras = { { "uri", PlayerActivity.PLAY_URI }, { "type", PlayerActivity.PLAY_TYPE },
				{ "api", PlayerActivity.PLAY_URI_API }, { "tx", PlayerActivity.PLAY_URI_TX },
				{ "title", PlayerActivity.PLAY_TITLE }, { "note", PlayerActivity.PLAY_NOTE } };
		for (String[] extra : extras) {
			if (System.getProperty("player." + extra[0]) != null) {
				intent.putExtra(extra[1], System.getProperty("player." + extra[0]));
			}
		}
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		// The main looper's clock moves in step with the real one, so that the background tasks'
		// requests take the time they really take.
		String shown = null;
		for (int i = 0; i < Integer.getInteger("player.seconds", 20) * 10 && !player.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			String path = shadowOf(player.mVideoView).getVideoPath();
			if (path != null && !path.equals(shown)) {
				System.out.println((i + 1) / 10.0 + " s, video: " + path);
				shown = path;
			}
		}
		System.out.println("disclaimer: " + player.mDisclaimer.getText());
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("latest of " + ShadowToast.shownToastCount() + " toasts: " + ShadowToast.getTextOfLatestToast());
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("dialog: " + dialog.getClass().getSimpleName());
		}
		for (ShadowLog.LogItem event : ShadowLog.getLogsForTag("MobclickAgent")) {
			System.out.println("event: " + event.msg);
		}
		System.out.println("closed: " + player.isFinishing());
	}
}
