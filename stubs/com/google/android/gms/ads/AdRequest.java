package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for Google Mobile Ads' AdRequest: the request handed to AdView.loadAd and
 * InterstitialAd.loadAd. The stand-in serves no ads, so a request carries nothing; a load succeeds
 * exactly when the device has a connected network.
 */
public final class AdRequest {
	/** The id that names emulators as test devices. */
	public static final String DEVICE_ID_EMULATOR = "emulator";

	/** The error code a load reports when the device has no connected network. */
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	AdRequest() {
	}

	/** True when the active network is connected; false when there is none. */
	static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	public static final class Builder {
		/** Test devices change nothing here: the stand-in never serves an ad to any device. */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
