package com.google.android.gms.ads;

/**
 * Stand-in for Google's ads SDK, which no registry here serves: a request for an ad.
 */
public class AdRequest {
	/** The ad network had no ad to give. */
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
