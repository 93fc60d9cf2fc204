package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

class LabelTextUpdate implements Runnable {
    final GameScreen screen;
    final Label scoreLabelCopy;
    final String scoreCopy;

    /**
     * Holds the label and its new text so setText can run later as a Runnable.
     */
    LabelTextUpdate(GameScreen gamescreen, Label label, String s) {
        screen = gamescreen;
        scoreLabelCopy = label;
        scoreCopy = s;
    }

    @Override
    public void run() {
        scoreLabelCopy.setText(scoreCopy);
    }
}
