/*
 * Before launch, a one-byte Saved.mp3 is written to the download folder and registered as
 * playable, so the Downloaded page has one row. The test taps one row in Top, New, Downloaded and
 * the search results in turn. For each it checks the player's source, the notification's title and
 * Playing text, the row's highlight colour and that the seek bar moves, and that tapping the
 * playing row again pauses and then resumes.
 */
package com.fenvatro.royaltyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class PlayerTest extends Host {
	OnlineMain main;
	File downloaded;

	@Before
	public void setUp() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Music Downloader");
		folder.mkdirs();
		downloaded = new File(folder, "Saved.mp3");
		Files.write(downloaded.toPath(), new byte[] { 1 });
		// Downloaded tracks play from their file path, so the path itself is registered.
		Host.playable(10000, downloaded.getPath());
		main = launch();
	}

	@Test
	public void aTapPlaysTheRowOfEachListAndTogglesPause() throws Exception {
		ListView search = (ListView) main.findViewById(R.id.searchView);
		ListView[] lists = { Host.list(main, 0), Host.list(main, 1), Host.list(main, 2), search };
		String[] titles = { "Night Drive", "Summer Rain", "Saved", "Ocean Breeze" };
		String[] sources = { Host.TRACKS + "Night%20Drive.wav", Host.TRACKS + "Summer%20Rain.wav", downloaded.getPath(),
				Host.TRACKS + "Ocean%20Breeze.wav" };
		int[] rows = { 1, 0, 0, 0 };
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < lists.length; i++) {
			if (lists[i] == search) {
				// The search list fills only after a submitted query; waiting for exactly one row
				// makes row 0 Ocean Breeze.
				main.searchView.setQuery("ocean", true);
				Host.settle(() -> search.getAdapter() != null && search.getAdapter().getCount() == 1);
			}
			Host.tap(lists[i], rows[i]);
			Host.waitForTrack(sources[i]);
			// Notification id 1 is the one the player posts.
			Notification playing = shadowOf(notifications).getNotification(1);
			assertEquals(titles[i], playing.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("Playing...", playing.extras.getString(Notification.EXTRA_TEXT));
			assertEquals(main.getResources().getColor(R.color.oranjivi),
					((ColorDrawable) lists[i].getChildAt(rows[i]).getBackground()).getColor());
			// Progress above 0 shows that the bar is being updated from the player.
			Host.settle(() -> OnlineMain.mSeekBar.getProgress() > 0);

			Host.tap(lists[i], rows[i]);
			assertFalse(PlayerService.mp.isPlaying());
			Host.tap(lists[i], rows[i]);
			assertTrue(PlayerService.mp.isPlaying());
		}
	}
}
