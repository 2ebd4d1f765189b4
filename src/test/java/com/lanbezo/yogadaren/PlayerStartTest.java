package com.lanbezo.yogadaren;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerStartTest {
	@Test
	public void intentWithVideoOpensPlayer() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
				.putExtra(PlayerActivity.PLAY_URI, "XNDk").putExtra(PlayerActivity.PLAY_TYPE, "mp4");
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		assertFalse(player.isFinishing());
		assertEquals(View.VISIBLE, player.findViewById(R.id.buffering).getVisibility());
		assertEquals(View.INVISIBLE, player.mEisclaimer.getVisibility());
	}

	@Test
	public void intentWithoutVideoClosesPlayer() {
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		assertTrue(player.isFinishing());
	}
}
