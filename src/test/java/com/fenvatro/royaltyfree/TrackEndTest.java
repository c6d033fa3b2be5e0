/*
 * Ends tracks by releasing the seek bar at 99, near the end of a 10-second track, and checks what
 * plays next. With neither mode it is the next row, wrapping from the last Top row to the first;
 * with repeat it is the same track on a new MediaPlayer after the old one is released; with
 * shuffle it is some Top track, three times.
 */
package com.fenvatro.royaltyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class TrackEndTest extends Host {
	OnlineMain main;

	@Before
	public void setUp() throws Exception {
		main = launch();
	}

	@Test
	public void atATracksEndTheNextTheSameOrARandomRowPlays() throws Exception {
		Host.tap(Host.list(main, 0), 2);
		Host.waitForTrack(PlayerBarTest.TOP[2]);
		PlayerBarTest.letGoOfSeekBarAt(99);
		Host.waitForTrack(PlayerBarTest.TOP[0]);

		OnlineMain.mRepeat.performClick();
		MediaPlayer before = PlayerService.mp;
		PlayerBarTest.letGoOfSeekBarAt(99);
		Host.settle(() -> PlayerService.mp != before);
		// END is the state a MediaPlayer is in after release().
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
		Host.waitForTrack(PlayerBarTest.TOP[0]);

		OnlineMain.mShuffle.performClick();
		List<DataSource> top = Arrays.asList(DataSource.toDataSource(PlayerBarTest.TOP[0]), DataSource.toDataSource(PlayerBarTest.TOP[1]),
				DataSource.toDataSource(PlayerBarTest.TOP[2]));
		for (int track = 0; track < 3; track++) {
			MediaPlayer last = PlayerService.mp;
			PlayerBarTest.letGoOfSeekBarAt(99);
			Host.settle(() -> PlayerService.mp != last && PlayerService.mp.isPlaying() && !UrlParser.isRun);
			// Shuffle may pick any row, so only membership in the Top list is checked.
			assertTrue(top.contains(shadowOf(PlayerService.mp).getDataSource()));
		}
	}
}
