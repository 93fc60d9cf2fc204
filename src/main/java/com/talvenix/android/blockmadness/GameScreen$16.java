package com.talvenix.android.blockmadness;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.talvenix.android.ui.BaseScreen;

class GameScreen$16 extends BaseScreen {
    final GameScreen screen;

    GameScreen$16(GameScreen gamescreen, String s, Skin skin) {
        screen = gamescreen;
        super(s, skin);
    }

    @Override
    public void draw(Batch batch, float f) {
        super.draw(batch, 1.0F);
    }

    /**
     * Clears screen.confirmDialog so the screen stops referring to this dialog once hidden.
     */
    @Override
    public void hide() {
        screen.confirmDialog = null;
        super.hide();
    }

    /**
     * Any result other than YES does nothing here.
     */
    @Override
    protected void result(Object obj) {
        if ("YES".equals(obj))
            screen.game.showInterstitial(new GameScreen$16$1(this));
    }

}
