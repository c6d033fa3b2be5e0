/*
 * Downloads a plain-text song list over HTTP in the background and binds it to a list whose rows
 * start, pause or resume playback. onPreExecute shows the header spinner and starts loading an
 * interstitial ad. doInBackground splits the response lines into the static data and downloadLink
 * arrays and sets hasInternet. onPostExecute then either fills the list and wires row taps, or
 * shows a retry panel that runs a fresh task. The static fields (data, downloadLink, adapter,
 * kohneView, activity) are shared with other classes and across instances, so each run overwrites
 * them.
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

class MusicDownloaderNew extends AsyncTask<Void, Void, Void> {
	public static Activity activity;
	public static RelativeLayout onLoadPlayer, onPlayPlayer;
	public static View kohneView;
	public View myView;
	public static String[] downloadLink;
	String[] artistName;
	String[] musicName;
	View topView;
	public static String[] data;
	public ProgressBar loadPlay;
	InterstitialAd mInterstitialAd;
	public static boolean hasInternet = false;
	LinearLayout refreshInternet, progress;
	public Button mPlay;
	ListView listview;
	public static ProgressBar pBarPlay;
	public static String playLink;
	public static StableArrayAdapterNew adapter;
	Context context;
	public String urlForParse;
	/**
	 * The constructor looks up the spinner inside topView, so topView must already contain the
	 * linlaHeaderProgress layout before the task starts.
	 */
	public MusicDownloaderNew(Activity act, ListView list, View topv, Context con, Button mPl, ProgressBar loadPl, String urlForParse, LinearLayout refreshiTemp) {
		activity = act;
		listview = list;
		topView = topv;
		context = con;
		mPlay = mPl;
		loadPlay = loadPl;
		this.urlForParse = urlForParse;
		refreshInternet = refreshiTemp;
		progress = (LinearLayout)topView.findViewById(R.id.linlaHeaderProgress);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progress.setVisibility(View.VISIBLE);


		mInterstitialAd = new InterstitialAd(activity);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Set an AdListener.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Loads the next ad as soon as one is closed, so a fresh ad can be ready for a
				// later row tap.
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}
	@Override 
	protected Void doInBackground(Void... params) {
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();

			HttpGet httpget = new HttpGet(urlForParse);
			HttpResponse response = httpclient.execute(httpget);         
			HttpEntity ht = response.getEntity();

			// BufferedHttpEntity reads the whole body into memory first, so network failures
			// surface here as IOException, before any line is parsed.
			BufferedHttpEntity buf = new BufferedHttpEntity(ht);

			InputStream is = buf.getContent();


			// read the response line by line; each line is "title,link"
			BufferedReader r = new BufferedReader(new InputStreamReader(is));

			List<String> total = new ArrayList<String>();
			String line;
			while ((line = r.readLine()) != null) {
				total.add(line);
			}
			downloadLink = new String[total.size()];
			artistName = new String[total.size()];

			musicName = new String[total.size()];
			data = new String[total.size()];

			// Each line is split at commas: the first field becomes the title and the second the
			// link. For example, "Song A,a.mp3" gives data[i] = "Song A" and downloadLink[i] =
			// "a.mp3", and any later fields are dropped. A line with no comma throws
			// ArrayIndexOutOfBoundsException, which the generic catch below turns into the offline
			// state for the whole list.
			for(int i = 0; i < total.size(); i++)
			{
				data[i] = total.get(i).split(",")[0];
				downloadLink[i] = total.get(i).split(",")[1];
			}
			// This is set only after every line has parsed. onPostExecute reads it on the UI
			// thread to choose between the list and the retry panel.
			hasInternet = true;
		} catch (IOException e) {
			e.printStackTrace();
			hasInternet = false;

			System.out.println("Interneeeeeeeeeeeet YOXDU");
		} 
		catch (Exception e) {
			Log.e("log_tag", "Error in http connection"+e.toString());
			hasInternet = false;

			System.out.println("Interneeeeeeeeeeeet YOXDU");
		}
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(hasInternet){
			myView = MusicDownloader.activity.getLayoutInflater().inflate(R.layout.top, null);
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < data.length; ++i) {
				list.add(data[i]);
			}
			// The adapter is built from the same static arrays and stored statically, so the click
			// listener and other classes share its selection.
			adapter = new StableArrayAdapterNew(context, data, downloadLink);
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


					// Since Math.random() is uniform on [0, 1), a loaded ad shows on about 60% of
					// taps.
					if (mInterstitialAd.isLoaded() && Math.random()>0.4) {
						mInterstitialAd.show();
					}


					mPlay.setVisibility(View.GONE);
					loadPlay.setVisibility(View.VISIBLE);
					// If a row was selected earlier, the view tapped last time (kept in kohneView)
					// is reset to the play icon and a white background before the new row is
					// highlighted.
					if(adapter.getSelectedPosition() != -1)
					{

						final int oldPos = StableArrayAdapterNew.selectedPos;
						View oldView = listview.getChildAt(oldPos);
						System.out.println(oldView);
						ImageView tempPlay = (ImageView) kohneView.findViewById(R.id.tempPlay);
						tempPlay.setBackgroundResource(R.drawable.play);
						kohneView.setBackgroundResource(R.color.white);
					}
					kohneView = view;
					final ImageView tempPlay = (ImageView) view.findViewById(R.id.tempPlay);

					tempPlay.setBackgroundResource(R.drawable.pause);

					view.setBackgroundResource(R.color.oranjivi);
					try{
						// Tapping a different row records the selection, stops a running service
						// and resolves the track through UrlParser. Tapping the same row toggles
						// the service's MediaPlayer between pause and start, and puts the play
						// button back in place of the spinner shown above.
						if(position != StableArrayAdapterNew.selectedPos)
						{
							adapter.setSelectedPosition(position);
							if(PlayerService.isRun)
								PlayerService.bagla();
							// From Honeycomb on, plain execute() uses a serial executor. The
							// thread pool lets the parser run alongside other AsyncTasks.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								new UrlParser(position, activity, data.length,4).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							else
								new UrlParser(position, activity, data.length,4).execute();
						}
						else
						{
							if(position == StableArrayAdapterNew.selectedPos && PlayerService.mp.isPlaying())
							{
								mPlay.setBackgroundResource(R.drawable.play);
								tempPlay.setBackgroundResource(R.drawable.play);
								mPlay.setVisibility(View.VISIBLE);
								loadPlay.setVisibility(View.GONE);

								PlayerService.mp.pause();
							}
							else
							{
								mPlay.setBackgroundResource(R.drawable.pause);
								tempPlay.setBackgroundResource(R.drawable.pause);
								mPlay.setVisibility(View.VISIBLE);
								loadPlay.setVisibility(View.GONE);

								PlayerService.mp.start();
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// When the playback service is already running, it is sent a resume intent carrying
			// songIndex 1.
			if(PlayerService.isRun)
			{

				final Intent playerService = new Intent(activity, PlayerService.class);
				playerService.putExtra("songIndex", 1);

				playerService.putExtra("state", "resume");

				activity.startService(playerService);

			}
			Top.topView = myView;
		}
		else
		{
			progress.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
			refreshInternet.setVisibility(View.VISIBLE);
			System.out.println(refreshInternet.getVisibility());
			refreshInternet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An AsyncTask instance can be executed only once, so each retry builds a new
					// task with the same views and URL.
					new MusicDownloaderNew(activity, listview, topView, context, mPlay, loadPlay, urlForParse, refreshInternet).execute();
				}
			});
		}
	}
	/**
	 * Shared by onPreExecute and onAdClosed; every call builds a default request.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

}
