package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' AdSize: the banner formats, in dp, and their size in pixels on
 * the device's display density.
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** The width in pixels, rounded: 320 dp at density 1.5 gives 480. */
	public int getWidthInPixels(Context context) {
		return toPixels(context, width);
	}

	/** The height in pixels, rounded: 50 dp at density 1.5 gives 75. */
	public int getHeightInPixels(Context context) {
		return toPixels(context, height);
	}

	private static int toPixels(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
