package com.talvenix.android.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * A dialog in the skin's default window style.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(String title, Skin skin) {
        super(title, skin);
    }
}
