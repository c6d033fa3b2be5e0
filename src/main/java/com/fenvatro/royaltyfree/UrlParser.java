/*
 * An AsyncTask that, on a worker thread, reads a track's title and playable address from the
 * static arrays or lists of the chosen source, then, on the main thread, sends PlayerService a
 * start intent with the title, address, position, list length and list type. Only search results
 * need network I/O, because their address comes from GetSingleLinkSearch.fileUrl. The static isRun
 * flag is polled by the tests to know that a lookup is still in flight.
 */
package com.fenvatro.royaltyfree;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONException;

/**
 * Resolves the track at position of the list that type names (1 Top, 2 Search, 3 Downloaded,
 * 4 New) and starts PlayerService with it.
 */
class UrlParser extends AsyncTask<String, Void, Void> {
	/**
	 * True from the start of a task until it has handed its track to PlayerService.
	 */
	public static boolean isRun = false;
	/**
	 * position is clamped once in the constructor; length and type go to PlayerService unchanged
	 * so it can step through the same list.
	 */
	int position, length, type;
	Activity activity;
	String songName, urlCode;

	/**
	 * With length 3, a position of 3 becomes 0, so the list wraps to its first row; a negative
	 * position is kept as it is.
	 */
	UrlParser(int position, Activity activity, int length, int type) {
		// PlayerService passes position + 1 at the end of the last track.
		this.position = position >= length ? 0 : position;
		this.activity = activity;
		this.length = length;
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		isRun = true;
	}

	@Override
	protected Void doInBackground(String... params) {
		// A type outside 1 to 4 leaves songName and urlCode null, and the intent is still sent
		// with those nulls.
		if (type == 1) {
			songName = MusicDownloader.data[position];
			urlCode = MusicDownloader.downloadLink[position];
		} else if (type == 4) {
			songName = MusicDownloaderNew.data[position];
			urlCode = MusicDownloaderNew.downloadLink[position];
		} else if (type == 2) {
			songName = SearchMusicDownloader.data[position];
			// If the link lookup throws, urlCode stays null, but the service is still started in
			// onPostExecute.
			try {
				urlCode = GetSingleLinkSearch.fileUrl(SearchMusicDownloader.downloadLink[position]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type == 3) {
			songName = TestFragment.fileList.get(position);
			urlCode = TestFragment.fileDirectList.get(position);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Intent intent = new Intent(activity, PlayerService.class);
		intent.putExtra("state", "start");
		intent.putExtra("songIndex", 1);
		intent.putExtra("songName", songName);
		intent.putExtra("position", position);
		intent.putExtra("urlCode", urlCode);
		intent.putExtra("length", length);
		intent.putExtra("type", type);
		activity.startService(intent);
		isRun = false;
	}
}
