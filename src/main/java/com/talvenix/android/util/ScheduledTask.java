package com.talvenix.android.util;

import com.badlogic.gdx.utils.Timer;

/**
 * A task for {@link AssetCache#schedule}: run() is called on the render thread at every tick
 * until cancel() is called.
 */
public abstract class ScheduledTask extends Timer.Task {

    public ScheduledTask() {
        super();
    }
}
