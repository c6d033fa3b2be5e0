/*
 * Plays the first Top track, then checks that a ringing or an answered call pauses it and a return
 * to idle resumes it, and that a call that ends does not resume a track the user had paused.
 */
package com.fenvatro.royaltyfree;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;

public class PhoneCallTest extends Host {
	OnlineMain main;

	@Before
	public void setUp() throws Exception {
		main = launch();
	}

	@Test
	public void aCallPausesPlaybackAndItsEndResumesItUnlessTheUserPaused() throws Exception {
		Host.tap(Host.list(main, 0), 0);
		Host.waitForTrack(PlayerBarTest.TOP[0]);
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// Each non-idle state is tried in turn, and each is followed by idle.
		for (int call : new int[] { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK }) {
			shadowOf(phone).setCallState(call);
			Host.settle(() -> !PlayerService.mp.isPlaying());
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
			Host.settle(() -> PlayerService.mp.isPlaying());
		}

		OnlineMain.mPlay.performClick();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// One settle round lets the call-state listeners run before the check.
		Host.settle(() -> true);
		assertFalse(PlayerService.mp.isPlaying());
	}
}
