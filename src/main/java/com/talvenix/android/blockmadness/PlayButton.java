/*
 * Image button that tints its image cyan while pressed and white otherwise, setting the tint again
 * on every draw, and always draws at full opacity whatever alpha its parent passes.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

class PlayButton extends ImageButton {
    final GameScreen screen;

    PlayButton(GameScreen gamescreen, Drawable drawable) {
        super(drawable);
        screen = gamescreen;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        this.getImage().setColor(this.isPressed() ? Color.CYAN : Color.WHITE);
        super.draw(batch, 1.0F);
    }
}
