/*
 * The tests drive the app only through static state. launch builds OnlineMain and waits until both
 * online pages hide their loading headers. settle is the single wait loop: each round it hands
 * queued service starts to a PlayerService controller, advances the main looper by 50 ms and
 * checks a condition, failing after 15 seconds. Before each test the site starts on port 80 and
 * every track file is registered as playable media; after it, any service is destroyed and the
 * site stops.
 */
package com.fenvatro.royaltyfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInSite;

/**
 * The host's part: starts the stand-in site, launches OnlineMain, runs the main looper, creates and
 * destroys PlayerService as the app starts and stops it, plays the media it is given, and waits for the
 * app's background work. Tests of the app extend it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	static ActivityController<OnlineMain> activity;
	static ServiceController<PlayerService> service;
	/**
	 * Nothing resets startId, so it keeps growing across tests and each startCommand gets the next
	 * number.
	 */
	static int startId;

	static OnlineMain launch() throws InterruptedException {
		activity = Robolectric.buildActivity(OnlineMain.class).setup();
		OnlineMain main = activity.get();
		// Pages 0 and 1 load their lists over the network; their header progress turning GONE
		// marks the load as over, whether or not it succeeded, since launch also settles with the
		// site down.
		settle(() -> page(main, 0).findViewById(R.id.linlaHeaderProgress).getVisibility() == View.GONE
				&& page(main, 1).findViewById(R.id.linlaHeaderProgress).getVisibility() == View.GONE);
		return main;
	}

	static View page(OnlineMain main, int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// instantiateItem yields the adapter's fragment for that position; the cast requires every
		// page to be a TestFragment.
		return ((TestFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	static ListView list(OnlineMain main, int position) {
		// Page 2, the Downloaded page, keeps its rows in a list view with a different id.
		return (ListView) page(main, position).findViewById(position == 2 ? R.id.downloadedList : R.id.listview);
	}

	/**
	 * Lets the device play each of these URLs or file paths as a track of the given length.
	 */
	static void playable(int millis, String... sources) {
		for (String source : sources) {
			// The duration is in milliseconds and the preparation delay is 0; a source with no
			// registered media info is not playable by Robolectric's player.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(millis, 0));
		}
	}

	static final String TRACKS = "http://catalog.example/tracks/";

	/**
	 * The stand-in site's tracks, by their URLs, each 10 seconds long.
	 */
	static void tracksPlayable() {
		for (String name : new java.io.File("stubs/site/files/tracks").list()) {
			// File names hold spaces, written as %20 to match the URLs the app is handed, so Night
			// Drive.wav is registered as the tracks URL ending in Night%20Drive.wav; any other
			// encoding registers a source the player never gets. The path is relative, so tests
			// must run from the project root.
			playable(10000, TRACKS + name.replace(" ", "%20"));
		}
	}

	static void tap(ListView list, int position) throws InterruptedException {
		// performItemClick needs the row's view, so this waits until the list has laid one out;
		// the row index is also passed as the item id.
		settle(() -> list.getChildAt(position) != null);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/**
	 * Waits until the player has prepared and plays source.
	 */
	static void waitForTrack(String source) throws InterruptedException {
		// All five must hold at once; checking isPlaying alone could still see the previous track
		// before the new lookup and preparation finish.
		settle(() -> PlayerService.mp != null && PlayerService.mp.isPlaying() && !PlayerService.isPreparing
				&& !UrlParser.isRun && DataSource.toDataSource(source).equals(shadowOf(PlayerService.mp).getDataSource()));
	}

	@Before
	public void startSite() throws Exception {
		// Port 80 because the app's URLs carry no port; start returns at once if a server is
		// already running, so tests that stop the site may start it again.
		StandInSite.start(80);
		tracksPlayable();
	}

	/**
	 * After a test: the service goes with the process, and the site goes down.
	 */
	@After
	public void shutDown() {
		if (service != null) {
			service.destroy();
			service = null;
		}
		StandInSite.stop();
	}

	static void runServices() {
		// A service that called stopSelf is destroyed first, so the next start intent builds a
		// fresh one.
		if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
			service.destroy();
			service = null;
		}
		Intent intent;
		// Drains, in order, every start intent the app has queued since the last call.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service == null) {
				// The first intent also creates the service; later ones only reach it through
				// startCommand.
				service = Robolectric.buildService(PlayerService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	static void settle(BooleanSupplier done) throws InterruptedException {
		// Fifteen seconds of wall time; the 20 ms sleep gives other threads, such as network
		// fetches, time to run between rounds.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			runServices();
			// idleFor moves the main looper's clock on by 50 ms and runs the tasks due in that
			// span, delayed ones included.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the app did not settle");
	}
}
