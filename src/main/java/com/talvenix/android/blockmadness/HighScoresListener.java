package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class HighScoresListener extends ClickListener {
    final GameScreen screen;

    HighScoresListener(GameScreen gamescreen) {
        screen = gamescreen;
    }

    /**
     * Passes the current game mode to the game's showLeaderboard on every click.
     */
    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.game.showLeaderboard(screen.difficulty);
    }
}
