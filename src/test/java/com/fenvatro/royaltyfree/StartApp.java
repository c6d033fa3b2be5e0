package com.fenvatro.royaltyfree;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInSite;

/**
 * The start: launches OnlineMain as a phone would, against the stand-in site, and prints each
 * page's title and the rows it shows. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandInSite.start(80);
		OnlineMain main = Robolectric.buildActivity(OnlineMain.class).setup().get();
		Host.settle(() -> MusicDownloader.adapter != null && MusicDownloaderNew.adapter != null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			System.out.println("== " + pager.getAdapter().getPageTitle(page));
			View view = ((TestFragment) pager.getAdapter().instantiateItem(pager, page)).getView();
			ListView list = (ListView) view.findViewById(page == 2 ? R.id.downloadedList : R.id.listview);
			for (int row = 0; row < list.getAdapter().getCount(); row++) {
				System.out.println("   " + list.getAdapter().getItem(row));
			}
		}
	}
}
