/*
 * Two exits with a track loaded. After pausing, Back first closes search and only then finishes;
 * once the activity is destroyed, the service is gone, with its notification and the Top row
 * highlight cleared. While playing, finishing and destroying the activity leaves playback running
 * and the New row still marked.
 */
package com.fenvatro.royaltyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import org.junit.Before;
import org.junit.Test;

public class LeavingTest extends Host {
	OnlineMain main;

	@Before
	public void setUp() throws Exception {
		main = launch();
	}

	@Test
	public void backLeavesSearchThenClosesAndAPausedPlayerStops() throws Exception {
		Host.tap(Host.list(main, 0), 1);
		Host.waitForTrack(PlayerBarTest.TOP[1]);
		OnlineMain.mPlay.performClick();
		main.searchView.setQuery("light", true);
		assertEquals(View.GONE, main.findViewById(R.id.pager).getVisibility());

		main.onBackPressed();
		assertEquals(View.VISIBLE, main.findViewById(R.id.pager).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.searchView).getVisibility());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		assertTrue(main.isFinishing());
		// The controller runs the lifecycle the system would give a finishing activity;
		// runServices then acts on any stopSelf the app made.
		Host.activity.pause().stop().destroy();
		Host.runServices();
		assertNull(Host.service);
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(notifications).getNotification(1));
		assertEquals(-1, StableArrayAdapter.selectedPos);
	}

	@Test
	public void closingWhilePlayingKeepsPlaying() throws Exception {
		Host.tap(Host.list(main, 1), 0);
		Host.waitForTrack(Host.TRACKS + "Summer%20Rain.wav");
		main.onBackPressed();
		Host.activity.pause().stop().destroy();
		// One settle round with an always-true condition lets any pending stop happen before the
		// checks.
		Host.settle(() -> true);
		assertTrue(PlayerService.mp.isPlaying());
		assertEquals(0, StableArrayAdapterNew.selectedPos);
	}
}
