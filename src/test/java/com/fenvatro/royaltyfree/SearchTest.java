/*
 * Submits queries through the search view and waits until the search progress indicator is gone.
 * It checks that a query hides the pager and lists the matching titles whatever their case, and
 * that an unmatched query gives an empty list. With the site down, a retry panel appears and loads
 * the results once the site is back. A result's download button saves the track and posts a
 * completion notification.
 */
package com.fenvatro.royaltyfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import standin.StandInSite;

public class SearchTest extends Host {
	OnlineMain main;
	ListView results;

	@Before
	public void setUp() throws Exception {
		main = launch();
		results = (ListView) main.findViewById(R.id.searchView);
	}

	void search(String query) throws InterruptedException {
		main.searchView.setQuery(query, true);
		// The indicator hides whether the search succeeded or not, so results and the retry panel
		// can both be read after this.
		Host.settle(() -> main.findViewById(R.id.searchProgress).getVisibility() == View.GONE);
	}

	@Test
	public void aQueryHidesThePagerAndShowsTheMatchingRows() throws Exception {
		// nIGHT must still match Night Drive, so matching ignores case.
		search("nIGHT");
		assertEquals(View.GONE, main.findViewById(R.id.pager).getVisibility());
		assertTrue(results.isShown());
		assertArrayEquals(new String[] { "Night Drive" }, ListsTest.rows(results));

		search("no such track");
		assertEquals(0, results.getAdapter().getCount());
	}

	@Test
	public void withTheSiteDownTheRetryPanelLoadsTheResultsOnceItIsUp() throws Exception {
		StandInSite.stop();
		search("light");
		View retry = main.findViewById(R.id.refreshInternetSearch);
		assertTrue(retry.isShown());
		StandInSite.start(80);
		retry.performClick();
		Host.settle(() -> results.isShown());
		assertArrayEquals(new String[] { "Morning Light" }, ListsTest.rows(results));
	}

	@Test
	public void aResultsDownloadButtonSavesTheTrackThroughTheExternalCalls() throws Exception {
		search("ocean");
		results.getAdapter().getView(0, null, results).findViewById(R.id.download).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "Music Downloader/Ocean Breeze.mp3");
		// The new row on the Downloaded page marks the save as finished.
		Host.settle(() -> Arrays.asList(ListsTest.rows(TestFragment.listview)).contains("Ocean Breeze"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/site/files/tracks/Ocean Breeze.wav").toPath()),
				Files.readAllBytes(saved.toPath()));
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Ocean Breeze", done.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Download complete", done.extras.getString(Notification.EXTRA_TEXT));
	}
}
