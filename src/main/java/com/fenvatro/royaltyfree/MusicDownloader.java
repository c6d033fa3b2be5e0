/*
 * Loads a plain-text track list from urlForParse on a background thread, shows it through
 * StableArrayAdapter, and turns row taps into playback through UrlParser and PlayerService. Each
 * line is split on commas into a display name and a download link, kept in static arrays that
 * other classes read by position. If the load fails, the list is hidden and a refresh view is
 * shown whose click runs a fresh task with the same arguments. An interstitial ad is prepared in
 * onPreExecute and reloaded after each close.
 */
package com.fenvatro.royaltyfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

class MusicDownloader extends AsyncTask<Void, Void, Void> {

	/**
	 * Static fields are shared with other classes; each new task overwrites activity, and data and
	 * downloadLink are replaced on every successful load.
	 */
	public static Activity activity;
	/**
	 * Holds the row view currently marked as playing, so the next tap can reset its icon and
	 * background.
	 */
	public static View kohneView;
	View topView;
	Context context;
	LinearLayout progress;
	String[] musicName;
	String[] artistName;
	public static String[] downloadLink;
	public static String[] data;
	public static StableArrayAdapter adapter;
	public static ProgressBar pBarPlay;
	public static RelativeLayout onLoadPlayer, onPlayPlayer;
	public static String playLink;

	public Button mPlay;
	public ProgressBar loadPlay;
	public View myView;
	public String urlForParse;
	/**
	 * Set in doInBackground and read in onPostExecute to choose between showing the list and
	 * showing the refresh view.
	 */
	public static boolean hasInternet = false;
	LinearLayout refreshInternet;
	ListView listview;

	InterstitialAd mInterstitialAd;

	public MusicDownloader(Activity activity, ListView listview, View topView,
			Context context, Button mPlay, ProgressBar loadPlay, String urlForParse,
			LinearLayout refreshInternet) {
		MusicDownloader.activity = activity;
		this.listview = listview;
		this.topView = topView;
		this.context = context;
		this.mPlay = mPlay;
		this.loadPlay = loadPlay;
		this.urlForParse = urlForParse;
		this.refreshInternet = refreshInternet;
		// topView must contain linlaHeaderProgress, since onPreExecute and onPostExecute change
		// its visibility.
		progress = (LinearLayout) this.topView
				.findViewById(R.id.linlaHeaderProgress);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progress.setVisibility(View.VISIBLE);
		// Prepare the Interstitial Ad
		mInterstitialAd = new InterstitialAd(activity);
		// Insert the Ad Unit ID
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Requesting a new ad whenever one closes keeps one loading for later taps.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
		System.out.println("onPreExecute");
	}

	@Override
	protected Void doInBackground(Void... params) {
		System.out.println("diInBackGround");
		// Create a new HttpClient and Get request
		DefaultHttpClient httpclient;
		HttpGet httpget;
		HttpResponse response;
		HttpEntity entity;
		BufferedHttpEntity buf;
		InputStream is;
		BufferedReader reader;
		try {
			httpclient = new DefaultHttpClient();
			httpget = new HttpGet(urlForParse);
			// Response Here
			response = httpclient.execute(httpget);
			entity = response.getEntity();
			// BufferedHttpEntity reads the whole body into memory before the lines are read.
			buf = new BufferedHttpEntity(entity);
			is = buf.getContent();
			reader = new BufferedReader(new InputStreamReader(is));
			List<String> total = new ArrayList<String>();

			String line = null;

			while ((line = reader.readLine()) != null) {
				total.add(line);
			}
			downloadLink = new String[total.size()];
			artistName = new String[total.size()];
			musicName = new String[total.size()];
			data = new String[total.size()];
			// each line is "name,link"
			for (int i = 0; i < total.size(); i++) {
				// A line without a comma makes index 1 throw, and the general catch then marks the
				// whole load as failed, e.g. a single blank line shows the refresh view.
				data[i] = total.get(i).split(",")[0];
				downloadLink[i] = total.get(i).split(",")[1];
			}
			hasInternet = true;
		} catch (final IOException e) {
			e.printStackTrace();
			hasInternet = false;
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection" + e.toString());
			hasInternet = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (hasInternet) {
			// myView is inflated only to be handed to Top.topView below.
			myView = activity.getLayoutInflater().inflate(R.layout.top, null);
			ArrayList<String> valuesForAdapter = new ArrayList<String>();
			for (int i = 0; i < data.length; i++) {
				valuesForAdapter.add(data[i]);
			}
			adapter = new StableArrayAdapter(context, data, downloadLink);
			refreshInternet.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(adapter);
			progress.setVisibility(View.GONE);
			listview.refreshDrawableState();
			listview.setSelection(0);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, long id) {
					// Taps are ignored while PlayerService is preparing or a UrlParser is running.
					if (!PlayerService.isPreparing && !UrlParser.isRun) {
						// Math.random() exceeds 0.4 about 60% of the time, so a loaded ad shows on
						// roughly three taps in five.
						if (mInterstitialAd.isLoaded() && Math.random() > 0.4) {
							mInterstitialAd.show();
						}
						mPlay.setVisibility(View.GONE);
						loadPlay.setVisibility(View.VISIBLE);
						// -1 means no row has been marked yet, so kohneView is only reset when an
						// earlier row exists.
						if (adapter.getSelectedPosition() != -1) {
							((ImageView) MusicDownloader.kohneView
									.findViewById(R.id.tempPlay))
									.setBackgroundResource(R.drawable.play);
							MusicDownloader.kohneView
									.setBackgroundResource(R.color.white);
						}

						MusicDownloader.kohneView = view;
						final ImageView tempPlay = (ImageView) view
								.findViewById(R.id.tempPlay);
						tempPlay.setBackgroundResource(R.drawable.pause);

						view.setBackgroundResource(R.color.oranjivi);
						try {
							// A new row calls PlayerService.bagla when the service runs and starts
							// a UrlParser for that position; tapping the selected row toggles
							// PlayerService.mp instead.
							if (position != StableArrayAdapter.selectedPos) {
								adapter.setSelectedPosition(position);
								if (PlayerService.isRun) {
									PlayerService.bagla();
								}
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new UrlParser(position, activity,
											data.length, 1).executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new UrlParser(position, activity,
											data.length, 1).execute();
								}

							} else {
								// Playing audio is paused and anything else is started, with the
								// play and pause icons swapped to match.
								if ((position == StableArrayAdapter.selectedPos)
										&& (PlayerService.mp != null)
										&& (PlayerService.mp.isPlaying())) {

									mPlay.setBackgroundResource(R.drawable.play);
									tempPlay.setBackgroundResource(R.drawable.play);
									mPlay.setVisibility(View.VISIBLE);
									loadPlay.setVisibility(View.GONE);
									PlayerService.mp.pause();
								} else {
									mPlay.setBackgroundResource(R.drawable.pause);
									tempPlay.setBackgroundResource(R.drawable.pause);
									mPlay.setVisibility(View.VISIBLE);
									loadPlay.setVisibility(View.GONE);
									PlayerService.mp.start();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			// When the service is already running, it is sent songIndex 1 and state "resume" after
			// the list loads.
			if (PlayerService.isRun) {
				Intent i = new Intent(MusicDownloader.activity,
						PlayerService.class);
				i.putExtra("songIndex", 1);
				i.putExtra("state", "resume");
				MusicDownloader.activity.startService(i);

			}
			Top.topView = myView;
		} else {
			progress.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
			refreshInternet.setVisibility(View.VISIBLE);
			System.out.println(refreshInternet.getVisibility());
			refreshInternet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The retry builds a new task because an AsyncTask instance can be executed
					// only once.
					new MusicDownloader(activity, listview, topView, context,
							mPlay, loadPlay, urlForParse, refreshInternet)
							.execute();

				}
			});
		}

	}

	/**
	 * Called once before any tap and again after each close, so isLoaded reflects the latest
	 * request.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.loadAd(adRequest);
	}
}
