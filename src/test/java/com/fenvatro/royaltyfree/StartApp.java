/*
 * Unlike the Host tests, it starts the site itself and stops it only when every step succeeds; a
 * page whose list has no adapter prints only its title.
 */
package com.fenvatro.royaltyfree;

import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInSite;

/**
 * The start: launches OnlineMain as a phone would, against the stand-in site, and prints each
 * page's title and the rows it shows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandInSite.start(80);
		OnlineMain main = Host.launch();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			System.out.println("== " + pager.getAdapter().getPageTitle(page));
			ListAdapter rows = Host.list(main, page).getAdapter();
			// rows is null for a page whose list was never filled, for example when its load
			// failed.
			for (int row = 0; rows != null && row < rows.getCount(); row++) {
				System.out.println("   " + rows.getItem(row));
			}
		}
		StandInSite.stop();
	}
}
