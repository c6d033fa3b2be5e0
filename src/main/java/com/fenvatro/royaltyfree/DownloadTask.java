/*
 * Downloads one remote file on a background thread into a "Music Downloader" folder on external
 * storage, saved as the given name plus ".mp3", and mirrors its progress in a notification.
 * doInBackground sets failed on any exception, and onPostExecute reads that flag on the UI thread
 * to show failure, or to show completion and reload the downloaded list through
 * OnlineMain.activity.
 */
package com.fenvatro.royaltyfree;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends AsyncTask<Void, Integer, Void> {
	private NotificationHelper mNotificationHelper;
	String value;
	String downloadLink;
	/**
	 * Written on the background thread and read only in onPostExecute, which runs after
	 * doInBackground has returned.
	 */
	boolean failed;

	public DownloadTask(Context context, String value, String downloadLink) {
		mNotificationHelper = new NotificationHelper(context);
		this.value = value;
		this.downloadLink = downloadLink;
	}

	@Override
	protected void onPreExecute() {
		mNotificationHelper.createNotification(value, 2);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		mNotificationHelper.progressUpdate(progress[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		if (failed) {
			mNotificationHelper.failed();
			return;
		}
		mNotificationHelper.completed();
		LayoutInflater inflater = (LayoutInflater) OnlineMain.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TestFragment.reloadDownloaded(inflater, OnlineMain.activity);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			URL url = new URL(downloadLink);
			URLConnection connection = url.openConnection();
			connection.connect();
			// this will be useful so that you can show a typical 0-100%
			// progress bar
			int fileLength = connection.getContentLength();

			// download the file
			InputStream input = new BufferedInputStream(url.openStream());
			File mFile = new File(Environment.getExternalStorageDirectory()
					+ "/Music Downloader/");
			mFile.mkdirs();
			File outFile = new File(mFile, value + ".mp3");
			// Comparing canonical paths stops a name such as "../x" from placing the file outside
			// the folder; in that case nothing is written.
			if (!outFile.getCanonicalPath().startsWith(
					mFile.getCanonicalPath() + File.separator)) {
				input.close();
				return null;
			}
			OutputStream output = new FileOutputStream(outFile);

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;

				// publishing the progress....
				if (fileLength > 0 && total % 17 == 0)
					publishProgress((int) (total * 100 / fileLength));
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
		} catch (Exception e) {
			failed = true;
		}
		return null;
	}
}
