/*
 * A Label that always draws fully opaque: it passes 1 instead of the parent alpha, so fading a
 * parent group leaves this text solid. The label's own color alpha still applies.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/** Label with opaque rendering */
class OpaqueLabel extends Label {
    public OpaqueLabel(String text, LabelStyle style) {
        super(text, style);
    }

    public OpaqueLabel(String text, Skin skin) {
        super(text, skin);
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, 1);
    }
}
