/*
 * Repeating timer task that turns the board by a small random amount on each tick. It skips ticks
 * while paused or while a turn is running, and cancels itself at game over.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.math.MathUtils;
import com.talvenix.android.util.ScheduledTask;

class ShakeTask extends ScheduledTask {
    final GameScreen screen;

    ShakeTask(GameScreen gamescreen) {
        super();
        screen = gamescreen;
    }

    // Nudges the board in a random direction
    @Override
    public void run() {
        if (screen.isGameOver()) {
            cancel();
        } else if (screen.isPaused()) {
        } else if (!screen.isRotating()) {
            // A draw from -5 to 5 gives both direction and size: for example, -3.2 turns left by
            // 3.2 and 2 turns right by 2; exactly 0 turns nothing.
            float direction = MathUtils.random(-5F, 5F);
            if (direction > 0.0F)
                screen.rotateRight(Math.abs(direction));
            else
            if (direction < 0.0F)
                screen.rotateLeft(Math.abs(direction));
        }
    }
}
