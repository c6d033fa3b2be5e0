/*
 * Checks the three list pages against files. Top and New must show, in order, the first comma
 * field of each line of the site's list files, and show a retry panel while the site is down.
 * Downloaded lists the Music Downloader folder and removes a row once its delete is confirmed. The
 * download button saves a track with ongoing and then finished notifications, or reports failure.
 */
package com.fenvatro.royaltyfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInSite;

public class ListsTest extends Host {
	File folder;

	@Before
	public void setUp() throws Exception {
		// The folder the app saves to and lists; setUp only names it, so tests that need it create
		// it.
		folder = new File(Environment.getExternalStorageDirectory(), "Music Downloader");
	}

	/**
	 * Reads the adapter rather than the row views, so rows not yet laid out are included.
	 */
	static String[] rows(ListView list) {
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = (String) list.getAdapter().getItem(i);
		}
		return rows;
	}

	static String[] titles(String listFile) throws Exception {
		List<String> lines = Files.readAllLines(new File("stubs/site/files/lists", listFile).toPath());
		// The title is the text before the first comma, so a line a,b gives a.
		return lines.stream().map(line -> line.split(",")[0]).toArray(String[]::new);
	}

	@Test
	public void topAndNewShowTheirListsAndRetryWhenTheSiteIsDown() throws Exception {
		// Stopping the site before launch makes both online pages fail their first load.
		StandInSite.stop();
		OnlineMain main = launch();
		for (int page = 0; page < 2; page++) {
			View retry = Host.page(main, page).findViewById(R.id.refreshInternet);
			assertTrue(retry.isShown());
			// Starting the site before the click and stopping it after means each page's rows can
			// come only from its own retry.
			StandInSite.start(80);
			retry.performClick();
			ListView list = Host.list(main, page);
			Host.settle(() -> list.getAdapter() != null);
			assertFalse(retry.isShown());
			assertArrayEquals(titles(page == 0 ? "urlstop.txt" : "urlsnew.txt"), rows(list));
			StandInSite.stop();
		}
	}

	@Test
	public void downloadedListsTheFolderAndDeletesARowOnYes() throws Exception {
		folder.mkdirs();
		Files.write(new File(folder, "First.mp3").toPath(), new byte[] { 1 });
		Files.write(new File(folder, "Second.mp3").toPath(), new byte[] { 2 });
		OnlineMain main = launch();
		ListView list = Host.list(main, 2);
		assertEquals(2, list.getAdapter().getCount());
		// File listing order is not fixed, so the test finds the row holding Second; rows show
		// names without .mp3.
		int second = rows(list)[0].equals("Second") ? 0 : 1;
		assertEquals("Second", rows(list)[second]);

		// getView builds a fresh row for that position, and its delete button opens the confirm
		// dialog whose Yes is pressed next.
		list.getAdapter().getView(second, null, list).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(() -> !new File(folder, "Second.mp3").exists());
		// The remaining rows are read through TestFragment.listview, not the list view found
		// earlier.
		assertArrayEquals(new String[] { "First" }, rows(TestFragment.listview));
	}

	@Test
	public void downloadFromTopAndNewSavesTheTrackWithNotifications() throws Exception {
		OnlineMain main = launch();
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int page = 0; page < 2; page++) {
			ListView list = Host.list(main, page);
			String title = rows(list)[0];
			list.getAdapter().getView(0, null, list).findViewById(R.id.download).performClick();
			assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
			// get(0) needs this to be the only notification, which the cancelAll after each round
			// keeps true for the next page.
			Notification progress = shadowOf(notifications).getAllNotifications().get(0);
			assertEquals(title, progress.extras.getString(Notification.EXTRA_TITLE));
			assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
			assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);

			File saved = new File(folder, title + ".mp3");
			// A finished download shows up as a Downloaded row with the title, which marks the
			// file as written.
			Host.settle(() -> java.util.Arrays.asList(rows(TestFragment.listview)).contains(title));
			// The saved .mp3 must equal the site's .wav byte for byte: the track is stored as
			// served, only under a new name.
			assertArrayEquals(Files.readAllBytes(new File("stubs/site/files/tracks", title + ".wav").toPath()),
					Files.readAllBytes(saved.toPath()));
			Notification done = shadowOf(notifications).getAllNotifications().get(0);
			assertEquals("Download complete", done.extras.getString(Notification.EXTRA_TEXT));
			assertEquals(0, done.flags & Notification.FLAG_ONGOING_EVENT);
			notifications.cancelAll();
		}
	}

	@Test
	public void aDownloadThatFailsSaysSo() throws Exception {
		OnlineMain main = launch();
		// Stopping the site after launch leaves the lists filled but makes the track fetch fail.
		StandInSite.stop();
		ListView list = Host.list(main, 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.download).performClick();
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification stops being ongoing once the download ends either way, so this waits
		// for the outcome.
		Host.settle(() -> (shadowOf(notifications).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) == 0);
		assertEquals("Download failed", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}
}
