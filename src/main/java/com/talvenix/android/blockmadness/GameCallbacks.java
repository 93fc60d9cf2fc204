package com.talvenix.android.blockmadness;

/**
 * Notified when a game starts, is reset or ends.
 */
public interface GameCallbacks {
    public void onStart();
    public void onReset();
    public void onEnd();
}
