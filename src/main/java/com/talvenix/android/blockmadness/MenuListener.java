/*
 * Click listener that asks the screen's game for an interstitial and hands it a MenuRunnable,
 * which switches to a new MenuScreen when run.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class MenuListener extends ClickListener {
    final GameScreen screen;

    MenuListener(GameScreen gamescreen) {
        screen = gamescreen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.game.showInterstitial(new MenuRunnable(this));
    }
}
