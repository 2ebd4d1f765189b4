/*
 * Pause screen bound to one PlayerActivity. Resume dismisses the dialog and restarts that player's
 * mVideoView, while "more" dismisses it and calls the player's more(), which PlayerJobsTest shows
 * opening an OtherDialog.
 */
package com.lanbezo.yogadaren;

import android.app.Dialog;
import android.view.View;

/** Says playback is paused; resumes it or opens the other apps. */
public class PauseDialog extends Dialog {
	public PauseDialog(final PlayerActivity player, int theme) {
		super(player, theme);
		setContentView(R.layout.dialog_pause);
		findViewById(R.id.pause_resume).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				player.mVideoView.start();
			}
		});
		findViewById(R.id.pause_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				player.more();
			}
		});
	}
}
