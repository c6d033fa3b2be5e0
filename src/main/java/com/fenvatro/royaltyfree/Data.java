/*
 * Holds one fixed browser user-agent string, returned by a static method.
 */
package com.fenvatro.royaltyfree;

class Data {

	/**
	 * The user agent sent to the sites that are scraped.
	 */
	static String useragent() {
		return "Mozilla/5.0 (Windows NT 10.0; Win64; x64)";
	}
}
