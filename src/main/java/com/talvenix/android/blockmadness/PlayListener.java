/*
 * Click listener that adds one action sequence to the stage: it first runs a PlayRunnable, then
 * fades the stage's root to full alpha.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class PlayListener extends ClickListener {
    final GameScreen screen;
    final ImageButton button;

    PlayListener(GameScreen gamescreen, ImageButton imagebutton) {
        screen = gamescreen;
        button = imagebutton;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // The runnable comes first in the sequence, so it runs before the fade starts; the fade
        // targets alpha 1.0 over 1.0 second.
        screen.stage.addAction(
                Actions.sequence(
                        Actions.run(
                                new PlayRunnable(this)
                        ), Actions.alpha(1.0F, 1.0F)
                )
        );
    }
}
