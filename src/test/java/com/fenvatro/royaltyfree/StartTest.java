/*
 * Launches OnlineMain with no site and no service handling, so only the layout built at start is
 * checked: three titled pages, the indicator, the ad view, the player controls, a hidden pb2, the
 * action bar and the search view. The second test saves state, destroys the activity and clears
 * TestFragment.context as a new process would, then rebuilds from the saved bundle.
 */
package com.fenvatro.royaltyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;

import com.viewpagerindicator.TitlePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void opensWithPagesPlayerBarAndSearch() {
		OnlineMain main = Robolectric.buildActivity(OnlineMain.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Top", pager.getAdapter().getPageTitle(0));
		assertEquals("New", pager.getAdapter().getPageTitle(1));
		assertEquals("Downloaded", pager.getAdapter().getPageTitle(2));
		assertTrue(((TitlePageIndicator) main.findViewById(R.id.indicator)).isShown());
		assertNotNull(main.findViewById(R.id.adView));
		for (int id : new int[] { R.id.play, R.id.previous, R.id.next, R.id.shuffle, R.id.repeat, R.id.seekBar }) {
			assertTrue(main.findViewById(id).isShown());
		}
		assertEquals(View.GONE, main.findViewById(R.id.pb2).getVisibility());
		assertTrue(main.getSupportActionBar().isShowing());
		assertTrue(main.searchView.isShown());
	}

	@Test
	public void reopensItsPagesAfterTheProcessDied() {
		ActivityController<OnlineMain> before = Robolectric.buildActivity(OnlineMain.class).setup();
		Bundle saved = new Bundle();
		before.saveInstanceState(saved).pause().stop().destroy();
		TestFragment.context = null; // the statics go with the process
		OnlineMain main = Robolectric.buildActivity(OnlineMain.class).setup(saved).get();
		// The restored Downloaded adapter must have the new activity as its context, not the
		// destroyed one.
		assertEquals(main, ((ArrayAdapter<?>) Host.list(main, 2).getAdapter()).getContext());
	}
}
