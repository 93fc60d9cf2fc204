/*
 * Image that draws itself twice each frame: first a half-transparent black copy shifted right and
 * down by padding, then itself in place with its own colour.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

class ShadowActor extends Image {

    ShadowActor(GameScreen gamescreen, Drawable drawable) {
        super(drawable);
        screen = gamescreen;
        padding = 6;
        shadowColor = Color.rgba8888(new Color(0.0F, 0.0F, 0.0F, 0.5F));
    }

    // Draws an offset, translucent copy as a drop shadow before the image itself
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Colour and position are saved here and put back before the second pass, so the actor's
        // own state is unchanged after each draw.
        int color = Color.rgba8888(getColor());
        float x = getX();
        float y = getY();
        setPosition(x + padding, y - padding);
        // rgba8888ToColor writes into getColor() itself, so the shadow pass uses black at alpha
        // 0.5, 6 units right and 6 down.
        Color.rgba8888ToColor(getColor(), shadowColor);
        super.draw(batch, parentAlpha);
        setPosition(x, y);
        Color.rgba8888ToColor(getColor(), color);
        super.draw(batch, parentAlpha);
    }

    final GameScreen screen;
    private final int shadowColor;
    private final int padding;
}
