/*
 * VideoView that keeps its own playback-ready flag and reports pauses through the info listener.
 * The flag turns true when the player is prepared, and false on a new path, on stop or on an
 * error. Errors pass first through an internal listener that clears the flag, then go on to the
 * listener the caller set.
 */
package com.lanbezo.yogadaren;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class WukongVideoView extends VideoView {
	/** Reported to the info listener when playback is paused. */
	public static final int MEDIA_INFO_PAUSE = 2073;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private boolean mInPlaybackState;

	public WukongVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Playback may start or seek from here on, until a new path, stop or error clears
				// the flag.
				mInPlaybackState = true;
			}
		});
		// Registered on super because the overridden setOnErrorListener only stores the caller's
		// listener. This wrapper returns false when no listener is set, which leaves the error to
		// VideoView's own handling.
		super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mInPlaybackState = false;
				return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
			}
		});
	}

	/** Prepared and not idle, preparing or in error, as VideoView's own private check. */
	public boolean isInPlaybackState() {
		return mInPlaybackState;
	}

	@Override
	public void setVideoPath(String path) {
		mInPlaybackState = false;
		super.setVideoPath(path);
	}

	@Override
	public void stopPlayback() {
		mInPlaybackState = false;
		super.stopPlayback();
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	@Override
	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
		// Also given to super, so real media-player info events reach the same listener as the
		// pause code.
		super.setOnInfoListener(l);
	}

	@Override
	public void pause() {
		super.pause();
		if (mOnInfoListener != null) {
			// The media player argument is null here, so a listener must not use it for this code.
			mOnInfoListener.onInfo(null, MEDIA_INFO_PAUSE, 0);
		}
	}
}
