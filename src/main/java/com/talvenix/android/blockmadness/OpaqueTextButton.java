/*
 * A TextButton drawn with alpha 1 in place of the parent alpha, so fading its parent group does
 * not fade the button.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/** TextButton with opaque rendering */
class OpaqueTextButton extends TextButton {
    public OpaqueTextButton(String text, Skin skin) {
        super(text, skin);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, 1);
    }
}
