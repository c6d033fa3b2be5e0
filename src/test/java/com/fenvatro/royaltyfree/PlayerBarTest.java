/*
 * Exercises the player bar against the first three Top tracks and the New list. Next and previous
 * wrap around the list ends, play toggles pause with a matching icon, shuffle and repeat exclude
 * each other, and releasing the seek bar seeks. A second test checks that previous still starts a
 * track after the current one failed to load.
 */
package com.fenvatro.royaltyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PlayerBarTest extends Host {
	/**
	 * TOP follows the Top page's row order, so TOP[i] is what tapping row i plays.
	 */
	static final String[] TOP = { Host.TRACKS + "Morning%20Light.wav", Host.TRACKS + "Night%20Drive.wav",
			Host.TRACKS + "Ocean%20Breeze.wav" };
	OnlineMain main;

	@Before
	public void setUp() throws Exception {
		main = launch();
	}

	static int background(View view) {
		// Compares icons by the drawable resource they were created from.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * The seek is expected on release, so both touch callbacks are fired by hand around the
	 * programmatic setProgress.
	 */
	static void letGoOfSeekBarAt(int progress) {
		OnlineMain.mSeekBar.setProgress(progress);
		shadowOf(OnlineMain.mSeekBar).getOnSeekBarChangeListener().onStartTrackingTouch(OnlineMain.mSeekBar);
		shadowOf(OnlineMain.mSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(OnlineMain.mSeekBar);
	}

	@Test
	public void theButtonsPlayPauseStepAndWrapAndTheSeekBarSeeks() throws Exception {
		Host.tap(Host.list(main, 1), 0);
		Host.waitForTrack(Host.TRACKS + "Summer%20Rain.wav");
		// From row 0 of New, next moves to its row 1.
		OnlineMain.mNext.performClick();
		Host.waitForTrack(Host.TRACKS + "Night%20Drive.wav");

		Host.tap(Host.list(main, 0), 2);
		Host.waitForTrack(TOP[2]);
		// From the last Top row, next wraps to row 0, and previous from row 0 wraps back to row 2.
		OnlineMain.mNext.performClick();
		Host.waitForTrack(TOP[0]);
		OnlineMain.mPrevious.performClick();
		Host.waitForTrack(TOP[2]);
		OnlineMain.mPrevious.performClick();
		Host.waitForTrack(TOP[1]);

		OnlineMain.mPlay.performClick();
		assertFalse(PlayerService.mp.isPlaying());
		assertEquals(R.drawable.play, background(OnlineMain.mPlay));
		OnlineMain.mPlay.performClick();
		assertTrue(PlayerService.mp.isPlaying());
		assertEquals(R.drawable.pause, background(OnlineMain.mPlay));

		OnlineMain.mShuffle.performClick();
		assertTrue(PlayerService.isShuffle);
		OnlineMain.mRepeat.performClick();
		assertTrue(PlayerService.isRepeat);
		assertFalse(PlayerService.isShuffle);
		assertEquals(R.drawable.shuffle, background(OnlineMain.mShuffle));
		assertEquals(R.drawable.repeatag, background(OnlineMain.mRepeat));
		OnlineMain.mShuffle.performClick();
		assertTrue(PlayerService.isShuffle);
		assertFalse(PlayerService.isRepeat);
		assertEquals(R.drawable.shuffleag, background(OnlineMain.mShuffle));
		assertEquals(R.drawable.repeat, background(OnlineMain.mRepeat));

		letGoOfSeekBarAt(40);
		// 40 of a 10-second track is 4000 ms; the upper bound leaves room for playback moving on
		// before the check.
		Host.settle(() -> PlayerService.mp.getCurrentPosition() >= 4000 && PlayerService.mp.getCurrentPosition() < 4500);
	}

	@Test
	public void previousStillWorksAfterATrackFailsToLoad() throws Exception {
		// Setting TOP[0] as data source throws, so the first track never starts playing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(TOP[0]), new IOException("unreadable"));
		Host.tap(Host.list(main, 0), 0);
		Host.settle(() -> Host.service != null && !UrlParser.isRun);
		// Previous is clicked every round until one click starts a lookup.
		Host.settle(() -> {
			OnlineMain.mPrevious.performClick();
			return UrlParser.isRun;
		});
		// From row 0, previous wraps to the last row.
		Host.waitForTrack(TOP[2]);
	}
}
