/*
 * Resolves a track id into a direct file URL through three JSON requests and starts a DownloadTask
 * on that URL. fileUrl gets a token, signs it with the MD5 of token plus app secret, trades token
 * and hash for an access token, then asks for the track's download URL. A JSONException at any
 * step is printed and no download starts.
 */
package com.fenvatro.royaltyfree;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

class GetSingleLinkSearch extends AsyncTask<String, Void, Void> {
	String value, downloadLink, link;
	Context context;

	GetSingleLinkSearch(Context context, String value, String downloadLink) {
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
		try {
			String urlParseResult = fileUrl(downloadLink);
			System.out.println(urlParseResult);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new DownloadTask(context, value, urlParseResult).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new DownloadTask(context, value, urlParseResult).execute();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Turns a track id into its file URL through the hello, auth and download calls.
	 */
	static String fileUrl(String downloadLink) throws JSONException {
		JSONParser jp = new JSONParser();
		String url1 = "http://zaycev.net/external/hello";
		String code = jp.getJSONFromUrl(url1).getString("token");
		System.out.println(code);

		String plaintext = code + "YOUR_APP_SECRET";
		MessageDigest m = null;
		String hashtext = "";
		try {
			m = MessageDigest.getInstance("MD5");
			m.reset();
			m.update(plaintext.getBytes());
			byte[] digest = m.digest();
			BigInteger bigInt = new BigInteger(1, digest);
			// The signum of 1 keeps the number positive so toString(16) gives plain hex, but
			// leading zero digits are dropped, e.g. a digest starting with byte 0x0a gives 31
			// characters.
			hashtext = bigInt.toString(16);
			// Now we need to zero pad it if you actually want
			// the full 32 chars.
			while (hashtext.length() < 32) {
				hashtext = "0" + hashtext;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String url2 = "http://zaycev.net/external/auth?code=" + code + "&hash="
				+ hashtext;
		String access_token = jp.getJSONFromUrl(url2).getString("token");
		// The id appears twice, once as a path segment and once as the id query parameter.
		String url3 = "http://zaycev.net/external/track/" + downloadLink
				+ "/download?id=" + downloadLink + "&access_token="
				+ access_token;
		return jp.getJSONFromUrl(url3).getString("url");
	}
}
