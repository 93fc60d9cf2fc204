/*
 * A scheduled task that adds one block per run at a random x near the top of the playing field. It
 * cancels itself when the paused field is set, when the game is over, or once activeBodies reaches
 * blockCapacity. During rotation, or while isPaused() is true, it skips the run without
 * cancelling.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.math.MathUtils;
import com.talvenix.android.util.ScheduledTask;
import com.talvenix.android.blockmadness.services.SoundEffect;

/** Individual task for spawning a block */
class SpawnBlockTask extends ScheduledTask {
    final SpawnTask owner;
    
    SpawnBlockTask(SpawnTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener.game.paused || owner.listener.game.isGameOver()) {
            cancel();
        } else if (!owner.listener.game.isRotating() && !owner.listener.game.isPaused()) {
            if (owner.listener.game.activeBodies.size() < owner.listener.game.blockCapacity) {
                owner.listener.game.game.getAudio().playSound(SoundEffect.SPAWN_BLOCK);
                // x is a random value from 0 to offset, plus the field's left edge and one block;
                // y is one block below the field's top.
                owner.listener.game.activeBodies.add(owner.listener.game.createBlock(
                        MathUtils.random(owner.offset) + owner.listener.game.playingField.getX() +
                        owner.listener.game.blockSize,
                        owner.listener.game.playingField.getY() + owner.listener.game.playingField.getHeight() -
                        owner.listener.game.blockSize));
            } else {
                cancel();
            }
        }
    }
}
