/*
 * Maps each UI colour name to one Color object.
 */
package com.talvenix.android.ui;

import com.badlogic.gdx.graphics.Color;

/**
 * Named colours of the UI.
 */
public enum ColorEnum {
    VIOLET(new Color(0.56f, 0f, 1f, 1f));

    private final Color color;

    ColorEnum(Color color) {
        this.color = color;
    }

    /**
     * Returns the enum's own object, so any change to it is seen by every caller.
     */
    public Color getColor() {
        return color;
    }
}
