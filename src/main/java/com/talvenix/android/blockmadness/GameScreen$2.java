package com.talvenix.android.blockmadness;

import com.badlogic.gdx.math.MathUtils;
import com.talvenix.android.tasks.ScheduledTask;

class GameScreen$2 extends ScheduledTask {
    final GameScreen screen;

    GameScreen$2(GameScreen gamescreen) {
        screen = gamescreen;
        super();
    }

    // Nudges the board in a random direction
    @Override
    public void run() {
        // Stops itself once the game ends; paused or animating ticks skip the nudge.
        if (screen.isFinished()) {
            stop();
        } else if (screen.isPaused()) {
        } else if (!screen.isAnimating()) {
            // The sign picks the direction; exactly 0 moves nothing.
            float f = MathUtils.random(-5F, 5F);
            if (f > 0.0F)
                screen.moveRight(Math.abs(f));
            else
            if (f < 0.0F)
                screen.moveLeft(Math.abs(f));
        }
    }
}
