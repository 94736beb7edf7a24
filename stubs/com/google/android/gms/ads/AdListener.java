package com.google.android.gms.ads;

/**
 * Stand-in for Google's ads SDK, which no registry here serves: told how a load ended.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
