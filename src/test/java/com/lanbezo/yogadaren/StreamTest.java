/*
 * Tests how the player picks and switches streams against a local HttpServer, where /api answers
 * with mApiReply and any other path with the body "video". It covers the api list tried in order,
 * the m3u8 address added last, the Tengxun address, the 15 s m3u8 fallback, and errors that
 * replay, switch and then show the error dialog. Fetches run on real threads, so tests wait with
 * waitFor rather than only moving the looper clock.
 */
package com.lanbezo.yogadaren;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.media.MediaPlayer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class StreamTest extends PlayerTestBase {
	private HttpServer mServer;
	/**
	 * Set by each test before the player asks /api; the handler reads it at request time.
	 */
	private String mApiReply;

	@Before
	public void serve() throws Exception {
		// Port 0 picks any free port; url() reads it back.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = (exchange.getRequestURI().getPath().equals("/api") ? mApiReply : "video").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
	}

	@After
	public void stop() {
		mServer.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	/**
	 * Binds a free port and closes it at once, so a connection to that port is expected to be
	 * refused.
	 */
	private static String refusingUrl() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/a.mp4";
	}

	@Test
	public void apiPlaysFirstAnsweringStreamWithNote() throws Exception {
		// The first stream refuses and the second answers, so the player has to move on to /b.mp4.
		mApiReply = "[\"" + refusingUrl() + "\",\"" + url("/b.mp4") + "\"]";
		final PlayerActivity player = start(PlayerActivity.PLAY_URI_API, url("/api"), PlayerActivity.PLAY_NOTE, "note");
		waitFor(() -> url("/b.mp4").equals(video(player).getVideoPath()));
		assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
		// The note extra is appended to the note disclaimer text.
		assertEquals(string(R.string.player_settings_disclaimer_note) + "note", player.mDisclaimer.getText().toString());
	}

	@Test
	public void apiListGetsM3u8Last() throws Exception {
		PlayerActivity player = start();
		String m3u8 = Util.getM3u8Url(ID, TYPE);
		mApiReply = "[\"" + url("/a.mp4") + "\"]";
		// Calls doInBackground directly on this thread. The api list comes first and the m3u8
		// address is appended, and a reply that is not a JSON array leaves only m3u8.
		assertArrayEquals(new String[] { url("/a.mp4"), m3u8 }, player.new FetchStreamTask().doInBackground(url("/api")));
		mApiReply = "{}";
		assertArrayEquals(new String[] { m3u8 }, player.new FetchStreamTask().doInBackground(url("/api")));
	}

	@Test
	public void tengxunPlaysOnlyWhenOnline() throws Exception {
		final PlayerActivity player = start(PlayerActivity.PLAY_URI_TX, "t001");
		waitFor(() -> Util.getTxUrl("t001").equals(video(player).getVideoPath()));
		assertEquals(string(R.string.player_settings_disclaimer_tengxun), player.mDisclaimer.getText().toString());
		video(player).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());

		goOffline();
		PlayerActivity offline = start(PlayerActivity.PLAY_URI_TX, "t001");
		// Offline, the Tengxun address is never set; 300 ms of real time and one idle let any
		// background task finish first.
		Thread.sleep(300);
		idleFor(0);
		assertNull(video(offline).getVideoPath());
	}

	@Test
	public void m3u8PlaysAfter15sOnlyWithoutProgress() throws Exception {
		PlayerActivity player = start();
		// A second player on Tengxun gets position 600, so it has progress while the first has
		// none.
		final PlayerActivity moving = start(PlayerActivity.PLAY_URI_TX, "t001");
		waitFor(() -> video(moving).getVideoPath() != null);
		moving.mVideoView.seekTo(600);
		// 14 s is not enough. At 15 s only the player without progress switches to m3u8 and shows
		// the change toast.
		idleFor(14000);
		assertNull(video(player).getVideoPath());
		idleFor(1000);
		assertEquals(Util.getM3u8Url(ID, TYPE), video(player).getVideoPath());
		assertEquals(string(R.string.player_settings_disclaimer), player.mDisclaimer.getText().toString());
		assertEquals(string(R.string.change_m3u8), ShadowToast.getTextOfLatestToast());
		assertEquals(Util.getTxUrl("t001"), video(moving).getVideoPath());
	}

	/**
	 * Sends an error through the video view's error listener and returns whether it was handled.
	 */
	private static boolean error(PlayerActivity player, int what) {
		return video(player).getOnErrorListener().onError(null, what, 0);
	}

	@Test
	public void errorsReplayThenSwitchToTengxunThenShowDialog() throws Exception {
		final PlayerActivity player = start(PlayerActivity.PLAY_URI_TX, "t001");
		waitFor(() -> video(player).getVideoPath() != null);
		// Progress reached 3000 before the position went back to 0. The first error replays from
		// 3000, logs "retry 1" and shows the plain disclaimer, the one shown for the m3u8 address.
		player.mVideoView.seekTo(3000);
		idleFor(1000);
		player.mVideoView.seekTo(0);
		assertTrue(error(player, MediaPlayer.MEDIA_ERROR_UNKNOWN));
		assertEquals(3000, player.mVideoView.getCurrentPosition());
		assertTrue(events().contains("retry 1"));
		assertEquals(string(R.string.player_settings_disclaimer), player.mDisclaimer.getText().toString());

		// The second error brings back the Tengxun address after a background check, hence
		// waitFor.
		assertTrue(error(player, MediaPlayer.MEDIA_ERROR_UNKNOWN));
		waitFor(() -> string(R.string.player_settings_disclaimer_tengxun).equals(player.mDisclaimer.getText().toString()));
		// A third error is still handled without a dialog; the fourth shows the ErrorDialog, whose
		// button closes the player.
		assertTrue(error(player, MediaPlayer.MEDIA_ERROR_UNKNOWN));
		assertNull(ShadowDialog.getLatestDialog());

		assertTrue(error(player, MediaPlayer.MEDIA_ERROR_UNKNOWN));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ErrorDialog && dialog.isShowing());
		dialog.findViewById(R.id.error_ok).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void errorWithoutTengxunOrCode100ShowsDialogSooner() {
		// Without a Tengxun id, the second error already shows the dialog.
		PlayerActivity player = start();
		error(player, MediaPlayer.MEDIA_ERROR_UNKNOWN);
		assertNull(ShadowDialog.getLatestDialog());
		error(player, MediaPlayer.MEDIA_ERROR_UNKNOWN);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ErrorDialog);

		// With a Tengxun id, a first error of MEDIA_ERROR_SERVER_DIED already shows a different
		// dialog.
		error(start(PlayerActivity.PLAY_URI_TX, "t001"), MediaPlayer.MEDIA_ERROR_SERVER_DIED);
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
	}
}
