/*
 * Click listener that restarts play by replacing the screen with a new GameScreen of the same
 * difficulty.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class RestartButtonListener extends ClickListener {
    final GameScreen screen;

    RestartButtonListener(GameScreen gamescreen) {
        screen = gamescreen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // Clicks while this screen or the game is paused, after game over, or before started is
        // set do nothing.
        if (!screen.isPaused() && !screen.isGameOver() && !screen.game.isPaused()) {
            if (screen.started) {
                // gameOver is set on the old screen before it is replaced.
                screen.gameOver = true;
                screen.game.setScreen(new GameScreen(screen.game, screen.difficulty));
            }
        }
    }
}
