/*
 * Image of a texture region whose preferred width and height are fixed at construction rather than
 * taken from the region, so layouts size it to those values.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

class SpriteImage extends Image {
    final GameScreen screen;
    final float prefWidth;
    final float prefHeight;

    SpriteImage(GameScreen gamescreen, TextureRegion region, float prefWidth, float prefHeight) {
        super(region);
        screen = gamescreen;
        this.prefWidth = prefWidth;
        this.prefHeight = prefHeight;
    }

    @Override
    public float getPrefHeight() {
        return prefHeight;
    }

    @Override
    public float getPrefWidth() {
        return prefWidth;
    }
}
