package com.talvenix.android.blockmadness;

import com.badlogic.gdx.math.MathUtils;
import com.talvenix.android.blockmadness.services.SoundEffect;
import com.talvenix.android.tasks.ScheduledTask;

class GameScreen$25 extends ScheduledTask {
    final GameScreen screen;
    private final float spawnWidth;

    GameScreen$25(GameScreen gamescreen) {
        screen = gamescreen;
        super();
        // Leaves two tiles' width unused: with 10 tiles on a 500 wide board, x spans 400.
        spawnWidth = (screen.board.getWidth() * (float) (screen.tileCount - 2)) / (float) screen.tileCount;
    }

    // Spawns one block per tick until the maximum is reached
    @Override
    public void run() {
        if (screen.spawnStopped || screen.isFinished()) {
            stop();
        } else {
            // Paused ticks return without stopping, so spawning resumes later.
            if (screen.isPaused() || screen.game.isPaused())
                return;
            // The start sound plays only before the first block.
            if (screen.blocks.size() == 0)
                screen.game.getAudio().play(SoundEffect.START_GAME);
            if (screen.blocks.size() < screen.maxBlocks)
                screen.blocks.add(screen.spawnBlock(MathUtils.random(spawnWidth) + screen.board.getX() + screen.margin, screen.board.getY() + screen.board.getHeight() - screen.margin));
            else {
                // Once maxBlocks exist, allSpawned is set and the task stops.
                screen.allSpawned = true;
                stop();
            }
        }
    }
}
