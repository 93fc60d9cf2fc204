/*
 * Repeating timer task that starts bonus mode one level above the current bonusLevel on each tick,
 * skips paused ticks and cancels itself at game over.
 */
package com.talvenix.android.blockmadness;

import com.talvenix.android.util.ScheduledTask;

class BonusModeTask extends ScheduledTask {
    final GameScreen screen;

    BonusModeTask(GameScreen gamescreen) {
        super();
        screen = gamescreen;
    }

    @Override
    public void run() {
        if (screen.isGameOver())
            cancel();
        else
        if (!screen.isPaused())
            screen.startBonusMode(screen.bonusLevel + 1);
    }
}
