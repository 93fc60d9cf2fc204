package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class GameScreen$11 extends ClickListener {
    final GameScreen screen;

    GameScreen$11(GameScreen gamescreen) {
        screen = gamescreen;
    }

    /**
     * The menu switch is not done here but passed to showInterstitial as a callback.
     */
    @Override
    public void clicked(InputEvent inputevent, float f, float f1) {
        screen.game.showInterstitial(new GameScreen$11$1(this));
    }
}
