package com.talvenix.android.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Loads the UI skin (fonts, styles and drawables) from the assets.
 */
public class SkinLoader {

    public static Skin load() {
        return new Skin(Gdx.files.internal("skin/uiskin.json"), new TextureAtlas(Gdx.files.internal("skin/uiskin.atlas")));
    }
}
