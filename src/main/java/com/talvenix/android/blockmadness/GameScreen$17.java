package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

class GameScreen$17 extends ChangeListener {
    final GameScreen screen;
    final CheckBox checkBox;

    GameScreen$17(GameScreen gamescreen, CheckBox checkbox) {
        screen = gamescreen;
        checkBox = checkbox;
        super();
    }

    /**
     * Forwards the checkbox state to the analytics setMuted; checked means muted, unchecked means
     * unmuted.
     */
    @Override
    public void changed(ChangeEvent changeevent, Actor actor) {
        screen.game.getAnalytics().setMuted(checkBox.isChecked());
    }
}
