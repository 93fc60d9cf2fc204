package com.talvenix.android.blockmadness;

/**
 * Notified when the banner ad loads, fails to load or is clicked.
 */
public interface GameCallbacks {
    public void onBannerLoaded();
    public void onBannerFailed();
    public void onBannerClicked();
}
