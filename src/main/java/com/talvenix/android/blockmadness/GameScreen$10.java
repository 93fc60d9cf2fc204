package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class GameScreen$10 extends ClickListener {
    final GameScreen screen;

    GameScreen$10(GameScreen gamescreen) {
        screen = gamescreen;
    }

    /**
     * Passes the current game mode to the game's sendMessage on every click.
     */
    @Override
    public void clicked(InputEvent inputevent, float f, float f1) {
        screen.game.sendMessage(screen.mode);
    }
}
