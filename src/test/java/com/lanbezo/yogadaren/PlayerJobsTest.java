/*
 * Tests the running player's side jobs: the progress bar and buffering overlay, the pause dialog,
 * the "more" list read from applist.json, and completion with and without an ad. It also covers
 * watch-time and buffering statistics written on pause, the ways the player closes, key focus and
 * position kept across recreation. Each test starts from PlayerTestBase's start() or playing() and
 * moves the main looper's clock with idleFor so that timed jobs run.
 */
package com.lanbezo.yogadaren;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class PlayerJobsTest extends PlayerTestBase {
	@Test
	public void progressFollowsPositionAndBufferingShowsOverlay() {
		PlayerActivity player = playing();
		View buffering = player.findViewById(R.id.buffering);
		TextView bufferingText = (TextView) player.findViewById(R.id.buffering_text);
		// Duration 3000000 and position 2400000 give 2400000/3000000 = 0.8, which the assertion
		// expects as 800, so progress is on a scale of 1000.
		video(player).setDuration(3000000);
		player.mVideoView.seekTo(2400000);
		// One second of looper time lets the progress job run at least once.
		idleFor(1000);
		assertEquals(800, ((ProgressBar) player.findViewById(R.id.mediaalways_progress)).getProgress());
		assertEquals(View.GONE, buffering.getVisibility());

		player.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		idleFor(1000);
		assertEquals(View.VISIBLE, buffering.getVisibility());
		// Clearing the text checks that buffering end restores the buffering text as well as
		// hiding the overlay.
		bufferingText.setText("");
		player.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(View.GONE, buffering.getVisibility());
		assertEquals(string(R.string.player_buffering_text), bufferingText.getText().toString());
	}

	@Test
	public void pauseShowsDialogThatResumesOrOpensApps() {
		PlayerActivity player = playing();
		// Pausing the view sends MEDIA_INFO_PAUSE to the player's info listener, which opens the
		// PauseDialog.
		player.mVideoView.pause();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PauseDialog && dialog.isShowing());
		dialog.findViewById(R.id.pause_resume).performClick();
		assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
		assertFalse(dialog.isShowing());

		// A second pause shows a new pause dialog, and its "more" button must lead to an
		// OtherDialog.
		player.mVideoView.pause();
		ShadowDialog.getLatestDialog().findViewById(R.id.pause_more).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof OtherDialog);
	}

	/**
	 * Writes applist.json into the app's private files, the place the player reads its list of
	 * other apps from.
	 */
	private static void writeAppList(String json) throws Exception {
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("applist.json", Context.MODE_PRIVATE);
		out.write(json.getBytes("UTF-8"));
		out.close();
	}

	private static ListView moreApps(PlayerActivity player) {
		player.more();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// OtherDialog's content view is the ListView itself, the only child of the content frame.
		return (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void moreAppsStartsInstalledAppOrOpensItsUrl() throws Exception {
		// One entry; the four %s fill name, showname, the package suffix and the url path.
		String app = "{\"name\":\"%s\",\"showname\":\"%s\",\"minilogo\":\"\",\"info\":\"\",\"pic\":\"\",\"pkg\":\"com.example.%s\",\"url\":\"http://127.0.0.1/%s\"}";
		writeAppList("[" + String.format(app, "a", "A", "a", "a") + "," + String.format(app, "b", "B", "b", "b") + "]");
		// Registers a launcher activity for com.example.a only, so a launch intent exists for "a"
		// but not for "b".
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.a");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.a";
		info.activityInfo.name = "com.example.a.Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, info);

		PlayerActivity player = start();
		ListView list = moreApps(player);
		assertEquals(2, list.getCount());
		shadowOf(list).performItemClick(0);
		// Row 0's package is launchable, so its launch intent is started.
		assertEquals("com.example.a", shadowOf(player).getNextStartedActivity().getComponent().getPackageName());
		shadowOf(list).performItemClick(1);
		// Row 1 has no launcher, so its url is opened instead.
		assertEquals("http://127.0.0.1/b", shadowOf(player).getNextStartedActivity().getDataString());

		// The second entry has only a name, and the list then has just one row.
		writeAppList("[" + String.format(app, "a", "A", "a", "a") + ",{\"name\":\"b\"}]");
		assertEquals(1, moreApps(start()).getCount());
	}

	@Test
	public void completionClosesPlayerOrTurnsToAd() {
		PlayerActivity player = playing();
		// With no ad switch set, completion stops the video and closes the player.
		video(player).getOnCompletionListener().onCompletion(null);
		assertEquals(ShadowVideoView.STOP, video(player).getCurrentVideoState());
		assertTrue(player.isFinishing());

		PlayerActivity withAd = playing();
		// With the switch on and an ad preloaded, the first completion logs TapjoyReady and clears
		// TAPJOY_PLAY instead of closing. No ad arrives, and after the second completion the
		// failure event is logged and the player closes.
		PlayerActivity.TAPJOY_SWITCH = "on";
		MainActivity.TAPJOY_PLAY = true;
		video(withAd).getOnCompletionListener().onCompletion(null);
		assertTrue(events().contains("TapjoyReady"));
		assertFalse(MainActivity.TAPJOY_PLAY);
		assertFalse(withAd.isFinishing());
		video(withAd).getOnCompletionListener().onCompletion(null);
		assertTrue(events().contains("onTapjoyFailed"));
		assertTrue(withAd.isFinishing());
	}

	@Test
	public void pauseStoresWatchTimeAndSendsStatistics() throws Exception {
		// Starting total watch time at 100 lets the test check that it is kept or grows rather
		// than being reset.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PlayerActivity.PREFERENCES_TITTLE, Context.MODE_PRIVATE);
		prefs.edit().putLong(PlayerActivity.TOTAL_WATCH_TIME, 100).commit();
		ActivityController<PlayerActivity> unplayed = Robolectric.buildActivity(PlayerActivity.class, intent()).setup();
		// Pausing a player that never played logs "noplayquit 0".
		unplayed.pause();
		assertTrue(events().contains("noplayquit 0"));

		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent()).setup();
		PlayerActivity player = controller.get();
		// 15 s of looper time lets the m3u8 fallback start playback, as in playing().
		idleFor(15000);
		player.mVideoView.seekTo(5000);
		idleFor(1000);
		// A buffering start with no end; the short sleep gives it a real, non-zero length before
		// the pause.
		player.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		Thread.sleep(5);
		controller.pause();
		// The 5000 ms position is saved under "time".
		assertEquals(5000, prefs.getInt("time", 0));
		assertTrue(prefs.getLong(PlayerActivity.TOTAL_WATCH_TIME, 0) >= 100);
		// The one short, unfinished buffering counts as buffer_time bucket 0-2 and
		// buffer_frequency 1, and a buffer_percent_30 event comes last.
		assertTrue(events().contains("buffer_time 0-2"));
		assertTrue(events().contains("buffer_frequency 1"));
		assertTrue(events().get(events().size() - 1).startsWith("buffer_percent_30 "));
	}

	@Test
	public void backTwiceHomeScreenOffOrNetworkLossClosesPlayer() {
		PlayerActivity player = start();
		// The first back press only shows the quit toast; the second closes the player.
		player.onBackPressed();
		assertEquals(string(R.string.player_quit_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(player.isFinishing());
		player.onBackPressed();
		assertTrue(player.isFinishing());

		ActivityController<PlayerActivity> home = Robolectric.buildActivity(PlayerActivity.class, intent()).setup();
		// Leaving by the home key (userLeaving) closes the player.
		home.userLeaving();
		assertTrue(home.get().isFinishing());

		PlayerActivity screenOff = playing();
		// Screen off pauses the video and closes the player; idleFor(0) delivers the broadcast.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idleFor(0);
		assertEquals(ShadowVideoView.PAUSE, video(screenOff).getCurrentVideoState());
		assertTrue(screenOff.isFinishing());

		PlayerActivity offline = start();
		// With the network cut, the connectivity broadcast shows the network toast and closes the
		// player.
		goOffline();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(0);
		assertEquals(string(R.string.player_network), ShadowToast.getTextOfLatestToast());
		assertTrue(offline.isFinishing());
	}

	@Test
	public void dpadCenterFocusesVideo() {
		PlayerActivity player = start();
		View other = player.findViewById(R.id.buffering_text);
		// Another view takes focus first, so the key press has to move focus to the video.
		other.setFocusable(true);
		other.requestFocus();
		assertFalse(player.mVideoView.isFocused());
		player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(player.mVideoView.isFocused());
	}

	@Test
	public void recreationKeepsPositionOnlyInPlaybackState() {
		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent()).setup();
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		// Before the view is prepared, no position is saved.
		assertFalse(state.containsKey(PlayerActivity.PLAYING_POSITION));

		idleFor(15000);
		// Calling the prepared callback puts the view in playback state, so the 42000 position is
		// saved and restored in the recreated activity.
		video(controller.get()).getOnPreparedListener().onPrepared(null);
		controller.get().mVideoView.seekTo(42000);
		controller.recreate();
		assertEquals(42000, controller.get().mVideoView.getCurrentPosition());
	}
}
