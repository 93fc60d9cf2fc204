package com.talvenix.android.blockmadness;

import com.talvenix.android.tasks.ScheduledTask;

class GameScreen$3 extends ScheduledTask {
    final GameScreen screen;

    GameScreen$3(GameScreen gamescreen) {
        screen = gamescreen;
        super();
    }

    /**
     * Advances the game each tick until finished, then stops; paused ticks skip.
     */
    @Override
    public void run() {
        if (screen.isFinished())
            stop();
        else
        if (!screen.isPaused())
            screen.advance();
    }
}
