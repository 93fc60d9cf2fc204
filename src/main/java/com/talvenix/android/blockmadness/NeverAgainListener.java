/*
 * Copies a checkbox's checked state into the game settings each time the checkbox reports a
 * change.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

class NeverAgainListener extends ChangeListener {
    final GameScreen screen;
    /**
     * changed reads this box rather than the actor it is given, so the same box must be the one
     * the listener is attached to.
     */
    final CheckBox checkBox;

    NeverAgainListener(GameScreen gamescreen, CheckBox checkbox) {
        super();
        screen = gamescreen;
        checkBox = checkbox;
    }

    /**
     * Forwards the checkbox state to setIgnoreBackConfirm; checked means later backs skip the
     * confirm dialog.
     */
    @Override
    public void changed(ChangeEvent event, Actor actor) {
        screen.game.getSettings().setIgnoreBackConfirm(checkBox.isChecked());
    }
}
