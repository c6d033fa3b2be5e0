/*
 * Main activity: hosts a ViewPager with a title indicator, a banner and an interstitial ad, and a
 * search list that replaces the pager while isSearch is true. The player controls and the activity
 * itself are kept in static fields so that other classes, such as NotificationHelper, can reach
 * them. Submitting a search switches to search mode and starts SearchMusicDownloader. Back leaves
 * search mode first; only otherwise does it show an interstitial and close. On destroy, a player
 * that exists but is not playing is stopped, and the selections of the three list adapters are
 * reset.
 */
package com.fenvatro.royaltyfree;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

public class OnlineMain extends SherlockFragmentActivity {
	public static boolean isSearch;
	TitlePageIndicator mIndicator;
	public ListView mSearchView;
	ViewPager mPager;
	LinearLayout refreshInternet, mSearchIndicator, searchProgress;
	public static Button mNext, mPrevious, mPlay, mRepeat, mShuffle, mPause;
	public static ProgressBar loadPlay;
	public static SeekBar mSeekBar;
	public static Activity activity;
	TestFragmentAdapter mAdapter;
	View decorView;
	InterstitialAd mInterstitialAd;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_main);
		// Reset on each creation, because the static flag outlives any single activity instance.
		isSearch = false;
		// This static reference is read by NotificationHelper when it builds its content intent.
		activity = this;
		decorView = getWindow().getDecorView();
		
		
		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// Prepare an InterstitialAd
		mInterstitialAd = new InterstitialAd(activity);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Set an AdListener.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Reloads after each close so that a later back press can show an ad again.
				requestNewInterstitial();
			}
		});

		// Load ads into Interstitial Ads
		requestNewInterstitial();
		
		String lang = Locale.getDefault().getLanguage();
		// For a Russian locale, the tab titles in the shared static arrays are replaced before the
		// adapter and indicator below are set up.
		if (lang.equalsIgnoreCase("ru")) {
			TestFragmentAdapter.CONTENT[0] = "\u00d2\u00ee\u00ef";
			TestFragmentAdapter.CONTENT[1] = "\u00cd\u00ee\u00e2\u00fb\u00e5";
			TestFragmentAdapter.CONTENT[2] = "\u00c7\u00e0\u00e3\u00f0\u00f3\u00e6\u00e5\u00ed\u00ed\u00fb\u00e5";
			TestFragmentAdapter.CONTENT2[0] = "\u00cf\u00ee\u00e8\u00f1\u00ea";

		} 
		loadPlay = (ProgressBar) findViewById(R.id.pb2);
		mPlay = (Button) findViewById(R.id.play);
		mNext = (Button) findViewById(R.id.next);
		mPrevious = (Button) findViewById(R.id.previous);
		mShuffle = (Button) findViewById(R.id.shuffle);
		mRepeat = (Button) findViewById(R.id.repeat);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);


		mSearchView = (ListView)findViewById(R.id.searchView);

		searchProgress = (LinearLayout) findViewById(R.id.searchProgress);
		System.out.println(isSearch);
		
		mAdapter = new TestFragmentAdapter(getSupportFragmentManager(), this, false);
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// Keeps up to three pages on each side of the current one alive, so neighbouring tabs are
		// not recreated while swiping.
		mPager.setOffscreenPageLimit(3);


		mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mSearchIndicator = (LinearLayout) findViewById(R.id.indicatorSearch);
		refreshInternet = (LinearLayout) findViewById(R.id.refreshInternetSearch);
	}


	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();


		mInterstitialAd.loadAd(adRequest);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// Stops the player only when it exists and is not playing, so music that is playing
			// keeps going after the activity ends.
			if(PlayerService.mp != null && !PlayerService.mp.isPlaying())
			{
				PlayerService.bagla();
				cancelNotification();
				// The chained assignment sets all three static selections to -1, so no row is
				// marked as selected next time.
				StableArrayAdapter.selectedPos = 	StableArrayAdapterNew.selectedPos = DownloadedArrayAdapter.selectedPos = -1;
			}
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}
	}
	@Override
	public void onBackPressed() {

		// In search mode, back only restores the pager and indicator; a further press is needed to
		// leave the activity.
		if(isSearch)
		{
			isSearch = false;
			mPager.setVisibility(View.VISIBLE);
			mIndicator.setVisibility(View.VISIBLE);
			mSearchView.setVisibility(View.GONE);
			mSearchIndicator.setVisibility(View.GONE);
		}
		else
		{
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}

		super.onBackPressed();
		}
	}
	/**
	 * Cancels only the playing notification, posted with PlayerService.NOTIFICATION_ID. IDs drawn
	 * at random by NotificationHelper are not cleared here.
	 */
	public void cancelNotification() {

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) getSystemService(ns);

		nMgr.cancel(PlayerService.NOTIFICATION_ID);

	}


	SearchView searchView;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint("Search for musics");

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				System.out.println(StableArrayAdapterSearch.selectedPos);
				// Clears the previous search selection before new results load.
				StableArrayAdapterSearch.selectedPos = -1;
				isSearch = true;

				mPager.setVisibility(View.GONE);
				mIndicator.setVisibility(View.GONE);
				mSearchView.setVisibility(View.VISIBLE);
				mSearchIndicator.setVisibility(View.VISIBLE);

				String encodedQuery = "";

				try {
					// The query is encoded as windows-1251, so each Cyrillic letter becomes a
					// single %XX byte and spaces become '+'. If encoding fails, the empty string
					// is still passed to the task.
					encodedQuery = "http://zaycev.net/search.html?query_search=" + URLEncoder.encode(query, "windows-1251") + "&order=popular";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				new SearchMusicDownloader(activity, mSearchView, getApplicationContext(), mPlay, loadPlay, encodedQuery, searchProgress, refreshInternet).execute();
				searchView.clearFocus();
				// Returning false leaves the SearchView's default submit handling in place.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}

		});


		getSupportMenuInflater().inflate(R.menu.activity_online_main, menu);
		// The SearchView built above becomes the action view of the menu's search item.
		menu.findItem(R.id.search).setActionView(searchView);


		return true;

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	private static final Random RANDOM = new Random();

}
