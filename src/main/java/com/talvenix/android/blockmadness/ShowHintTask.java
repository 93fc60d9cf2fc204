/*
 * Repeating timer task that fills the board at the start, adding one block near the top of the
 * field at a random x on each tick. It cancels itself when the screen is disposed or the game is
 * over, and skips ticks while the screen or the game is paused.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.math.MathUtils;
import com.talvenix.android.blockmadness.services.SoundEffect;
import com.talvenix.android.util.ScheduledTask;

class ShowHintTask extends ScheduledTask {
    final GameScreen screen;
    private final float spawnWidth;

    ShowHintTask(GameScreen gamescreen) {
        super();
        screen = gamescreen;
        // Range for the random spawn x is the field width less two grid cells: width 480 with
        // gridSize 8 gives 360.
        spawnWidth = (screen.playingField.getWidth() * (screen.gridSize - 2)) / screen.gridSize;
    }

    // Spawns one block per tick until the maximum is reached
    @Override
    public void run() {
        if (screen.disposed || screen.isGameOver()) {
            cancel();
        } else {
            if (screen.isPaused() || screen.game.isPaused())
                return;
            // The start sound plays only on the tick that finds no blocks, before the first one is
            // added.
            if (screen.activeBodies.size() == 0)
                screen.game.getAudio().playSound(SoundEffect.START_GAME);
            if (screen.activeBodies.size() < screen.blockCapacity)
                screen.activeBodies.add(screen.createBlock(MathUtils.random(spawnWidth) + screen.playingField.getX() + screen.blockSize, screen.playingField.getY() + screen.playingField.getHeight() - screen.blockSize));
            else {
                // Once blockCapacity blocks exist, started is set and the task stops.
                screen.started = true;
                cancel();
            }
        }
    }
}
