// Stand-in for Google's ad listener, which is not served: no ad ever calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
