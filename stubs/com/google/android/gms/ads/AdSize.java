package com.google.android.gms.ads;

/**
 * Stand-in for Google's ads SDK, which no registry here serves: the size of a banner, in dp.
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	public final int width, height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
