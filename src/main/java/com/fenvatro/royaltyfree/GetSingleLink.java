/*
 * Fetches a download page for the given id with Jsoup, takes the href of the last anchor with
 * class download_link, and hands that URL to a new DownloadTask that saves it under value. An
 * IOException is only printed, and then no download starts.
 */
package com.fenvatro.royaltyfree;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class GetSingleLink extends AsyncTask<String, Void, Void> {
	String value, downloadLink, link;
	Context context;

	GetSingleLink(Context context, String value, String downloadLink) {
		this.value = value;
		this.downloadLink = downloadLink;
		this.context = context;
	}

	@Override
	protected void onPostExecute(Void feed) {

	}

	@Override
	protected Void doInBackground(String... params) {
		// Connect to the web site
		Document mBlogDocument;
		try {
			Elements postBody;
			mBlogDocument = Jsoup
					.connect(
							"http://www.primemusic.ru/Media-download-"
									+ downloadLink + ".html")
					.userAgent(Data.useragent()).timeout(10000).get();
			postBody = mBlogDocument.select("a[href].download_link");
			// Stays empty when no anchor matches, and DownloadTask then fails building its URL and
			// shows its failure notification.
			String downLink = "";

			// the last matching link wins
			for (Element title : postBody) {
				downLink = title.attr("href");
			}
			System.out.println(downLink);
			// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets
			// this download run beside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new DownloadTask(context, value, downLink).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new DownloadTask(context, value, downLink)
						.execute();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
