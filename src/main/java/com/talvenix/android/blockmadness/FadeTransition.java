/*
 * Draws the cover for a screen fade as a black rectangle over the whole window, using the alpha
 * that ScreenTransition.update() passes in. Blending is enabled only around this draw.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

class FadeTransition extends ScreenTransition {

    FadeTransition(final BlockMadnessGame game, final Screen nextScreen, final float duration) {
        super(game, nextScreen, duration);
    }

    @Override
    void drawFade(final float alpha) {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // Standard alpha blending, so alpha 0 leaves the frame unchanged and alpha 1 paints it
        // black.
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(0, 0, 0, alpha);
        renderer.rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        renderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }
}
