package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

class GameScreen$19 extends ChangeListener {

    final GameScreen screen;
    final ImageButton button;

    GameScreen$19(GameScreen gamescreen, ImageButton imagebutton) {
        screen = gamescreen;
        button = imagebutton;
    }

    /**
     * Ignored while paused or finished, so neither the mute flag nor music changes then. Checked
     * pauses music; unchecked resumes it.
     */
    @Override
    public void changed(ChangeEvent changeevent, Actor actor) {
        if (!screen.isPaused() && !screen.isFinished()) {
            screen.game.setMuted(button.isChecked());
            if (screen.music != null)
                if (button.isChecked())
                    screen.music.pause();
                else
                    screen.music.play();
        }
    }
}
