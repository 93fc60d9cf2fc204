package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd: a full-screen ad that never opens. loadAd reports
 * onAdLoaded (and isLoaded turns true) when the device has a connected network, else
 * onAdFailedToLoad with AdRequest.ERROR_CODE_NETWORK_ERROR. show() on a loaded ad opens nothing,
 * uses the ad up and reports onAdClosed. Results are posted on the main looper, as a real load and
 * a real ad answer later; the network is checked when loadAd is called.
 */
public class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		loaded = false;
		final boolean connected = AdRequest.isNetworkConnected(context);
		handler.post(new Runnable() {
			@Override
			public void run() {
				loaded = connected;
				if (adListener == null) {
					return;
				}
				if (connected) {
					adListener.onAdLoaded();
				} else {
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Does nothing unless an ad is loaded. */
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdClosed();
				}
			}
		});
	}
}
