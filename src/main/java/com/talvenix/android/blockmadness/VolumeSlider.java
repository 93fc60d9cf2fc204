/*
 * Volume slider drawn over a rounded nine-patch background with a drop shadow, and treated as
 * invisible whenever the screen is paused or the game is over. Each draw paints the shadow patch
 * offset by padding, then the patch itself, then the slider on top.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

class VolumeSlider extends Slider {
    final GameScreen screen;

    VolumeSlider(GameScreen gamescreen, float min, float max, float stepSize, boolean vertical, Skin skin) {
        super(min, max, stepSize, vertical, skin);
        screen = gamescreen;
        padding = 6;
        shadowColor = Color.rgba8888(new Color(0.0F, 0.0F, 0.0F, 0.5F));
        // Made from the atlas region "default-round"; createPatch needs that region to carry
        // nine-patch splits.
        shadowDrawable = new NinePatchDrawable(screen.getAtlas().createPatch("default-round"));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!screen.isPaused() && !screen.isGameOver()) {
            // The patch colour is saved, swapped for half-transparent black for the shadow, then
            // restored for the second pass.
            int color = Color.rgba8888(shadowDrawable.getPatch().getColor());
            Color.rgba8888ToColor(shadowDrawable.getPatch().getColor(), shadowColor);
            // The background reaches 10 left of the slider and 8 past its right edge, and is 28
            // shorter and centred vertically. The shadow sits a further 6 right and 6 down.
            shadowDrawable.draw(batch, getX() - 10F + padding, getY() + 14F - padding, getWidth() + 18F, getHeight() - 28F);
            Color.rgba8888ToColor(shadowDrawable.getPatch().getColor(), color);
            batch.setColor(Color.WHITE);
            shadowDrawable.draw(batch, getX() - 10F, getY() + 14F, getWidth() + 18F, getHeight() - 28F);
            super.draw(batch, parentAlpha);
        }
    }

    @Override
    public boolean isVisible() {
        // Reporting invisible while paused or after game over also stops the stage drawing it and
        // makes SliderListener treat it as closed.
        return !screen.isPaused() && !screen.isGameOver() ? super.isVisible() : false;
    }

    private final NinePatchDrawable shadowDrawable;
    private final int shadowColor;
    private final int padding;
}
