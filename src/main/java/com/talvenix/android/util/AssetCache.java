package com.talvenix.android.util;

import com.badlogic.gdx.utils.Timer;

/**
 * Runs scheduled tasks on a timer of its own, so release() cancels only the tasks scheduled here.
 */
public class AssetCache {
    private static final AssetCache instance = new AssetCache();
    private Timer timer;

    public static AssetCache getInstance() {
        return instance;
    }

    /**
     * Runs the task after delaySeconds, then every intervalSeconds until it is cancelled.
     */
    public static void schedule(ScheduledTask task, float delaySeconds, float intervalSeconds) {
        instance.getTimer().scheduleTask(task, delaySeconds, intervalSeconds);
    }

    private Timer getTimer() {
        // Made on first use: a Timer needs the running application.
        if (timer == null) {
            timer = new Timer();
        }
        // Joins the current application's timer thread, which is new after the app is recreated.
        timer.start();
        return timer;
    }

    /**
     * Cancels every task scheduled here.
     */
    public void release() {
        if (timer != null) {
            timer.clear();
        }
    }
}
