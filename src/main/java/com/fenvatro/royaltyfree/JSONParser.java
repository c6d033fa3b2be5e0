/*
 * Downloads a URL's whole body line by line as UTF-8 and parses the text into a JSONObject; there
 * are no retries and no timeout settings.
 */
package com.fenvatro.royaltyfree;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class JSONParser {

	/**
	 * Fetches url and parses its body. A failed fetch leaves the body empty, so the parse throws
	 * JSONException.
	 */
	public JSONObject getJSONFromUrl(String url) throws JSONException {
		StringBuilder body = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line terminators, so a newline is added back after each line; a
				// body with CRLF endings comes out with plain newlines.
				body.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new JSONObject(body.toString());
	}
}
