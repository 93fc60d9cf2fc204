/*
 * On click, asks the game to show an interstitial and hands it a RestartTask. That task builds a
 * fresh GameScreen at the current difficulty.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** ClickListener for restarting the game */
class RestartListener extends ClickListener {
    final GameScreen game;
    
    RestartListener(GameScreen game) {
        this.game = game;
    }
    
    @Override
    public void clicked(InputEvent event, float x, float y) {
        game.game.showInterstitial(new RestartTask(this));
    }
}
