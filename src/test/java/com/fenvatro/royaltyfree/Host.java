package com.fenvatro.royaltyfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The host's part: launches OnlineMain, runs the main looper and waits for the app's background work.
 */
class Host {
	static OnlineMain launch() throws InterruptedException {
		OnlineMain main = Robolectric.buildActivity(OnlineMain.class).setup().get();
		settle(() -> page(main, 0).findViewById(R.id.linlaHeaderProgress).getVisibility() == View.GONE
				&& page(main, 1).findViewById(R.id.linlaHeaderProgress).getVisibility() == View.GONE);
		return main;
	}

	static View page(OnlineMain main, int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		return ((TestFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	static ListView list(OnlineMain main, int position) {
		return (ListView) page(main, position).findViewById(position == 2 ? R.id.downloadedList : R.id.listview);
	}

	static void settle(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the app did not settle");
	}
}
