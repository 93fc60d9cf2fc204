/*
 * Runnable that holds a label and a text and sets that text on the label when run, so the update
 * can be passed wherever a Runnable is expected.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

class LabelTextUpdate implements Runnable {
    final GameScreen screen;
    final Label label;
    final String text;

    LabelTextUpdate(GameScreen gamescreen, Label label, String text) {
        screen = gamescreen;
        this.label = label;
        this.text = text;
    }

    @Override
    public void run() {
        label.setText(text);
    }
}
