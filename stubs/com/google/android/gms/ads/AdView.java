package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' AdView: a banner view that shows nothing. loadAd reports
 * onAdLoaded when the device has a connected network, else onAdFailedToLoad with
 * AdRequest.ERROR_CODE_NETWORK_ERROR. The network is checked when loadAd is called; the result is
 * posted on the main looper, as an ad load answers later. A click that leaves the app is never
 * simulated.
 */
public class AdView extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** The result goes to the listener set when it is delivered; after destroy() nobody hears it. */
	public void loadAd(AdRequest request) {
		final boolean connected = AdRequest.isNetworkConnected(getContext());
		handler.post(new Runnable() {
			@Override
			public void run() {
				AdListener listener = adListener;
				if (listener == null) {
					return;
				}
				if (connected) {
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
				}
			}
		});
	}

	/** Nothing refreshes in the stand-in, so there is nothing to pause. */
	public void pause() {
	}

	public void resume() {
	}

	/** Drops the listener, so a load still pending reports to nobody. */
	public void destroy() {
		adListener = null;
	}
}
