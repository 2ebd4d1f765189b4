/*
 * Checks launching. An intent with a video id keeps the player open with the buffering overlay
 * shown and the disclaimer hidden, while one with no extras closes it at once.
 */
package com.lanbezo.yogadaren;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlayerStartTest extends PlayerTestBase {
	@Test
	public void intentWithVideoOpensPlayer() {
		PlayerActivity player = start();
		assertFalse(player.isFinishing());
		assertEquals(View.VISIBLE, player.findViewById(R.id.buffering).getVisibility());
		assertEquals(View.INVISIBLE, player.mDisclaimer.getVisibility());
	}

	@Test
	public void intentWithoutVideoClosesPlayer() {
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		assertTrue(player.isFinishing());
	}
}
