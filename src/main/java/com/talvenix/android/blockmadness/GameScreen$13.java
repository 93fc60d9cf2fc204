package com.talvenix.android.blockmadness;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

class GameScreen$13 extends ImageButton {
    final GameScreen screen;

    GameScreen$13(GameScreen gamescreen, Drawable drawable) {
        screen = gamescreen;
        super(drawable);
    }

    /**
     * Tints the image cyan while pressed and always draws at full alpha, ignoring parentAlpha.
     */
    @Override
    public void draw(Batch batch, float f) {
        this.getImage().setColor(this.isPressed() ? Color.CYAN : Color.WHITE);
        super.draw(batch, 1.0F);
    }
}
