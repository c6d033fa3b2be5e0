/*
 * Two stateless conversions that truncate toward zero, for example 4000 ms of a 10000 ms track
 * gives 40, and 40 gives back 4000.
 */
package com.fenvatro.royaltyfree;

/**
 * Converts between the player's milliseconds and the seek bar's 0 to 100 scale.
 */
public class Utilities {

	public int getProgressPercentage(long currentDuration, long totalDuration) {
		// A total of 0 gives NaN, which the cast turns into 0.
		return (int) ((double) currentDuration / totalDuration * 100);
	}

	public int progressToTimer(int progress, int totalDuration) {
		return (int) ((double) progress / 100 * totalDuration);
	}
}
