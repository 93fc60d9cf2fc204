/*
 * Runs from game.pendingActions after a scoring commit and schedules a SpawnBlockTask with timings
 * 0.1 and 0.06.
 */
package com.talvenix.android.blockmadness;

import com.talvenix.android.util.AssetCache;

/** Task that schedules the spawning of replacement blocks */
class SpawnTask implements Runnable {
    final float offset;
    final BlockSelectionListener listener;
    
    SpawnTask(BlockSelectionListener listener) {
        this.listener = listener;
        // Example: width 640 and gridSize 10 give 640 × 8 / 10 = 512, the range SpawnBlockTask
        // draws its random x from.
        this.offset = this.listener.game.playingField.getWidth() * (this.listener.game.gridSize - 2) / this.listener.game.gridSize;
    }

    @Override
    public void run() {
        AssetCache.schedule(
                new SpawnBlockTask(this),
                0.1f, 0.06f);
    }
}
