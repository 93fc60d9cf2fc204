/*
 * Change listener on the mute button that copies its checked state into the game's mute setting
 * and pauses or resumes the bonus music to match.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

class MuteListener extends ChangeListener {

    final GameScreen screen;
    final ImageButton button;

    MuteListener(GameScreen gamescreen, ImageButton imagebutton) {
        screen = gamescreen;
        button = imagebutton;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        // Changes made while paused or after game over are not passed on to the game or the music.
        if (!screen.isPaused() && !screen.isGameOver()) {
            screen.game.setMuted(button.isChecked());
            // With no bonusMusic only the mute flag changes; otherwise checked pauses the music
            // and unchecked plays it again.
            if (screen.bonusMusic != null)
                if (button.isChecked())
                    screen.bonusMusic.pause();
                else
                    screen.bonusMusic.play();
        }
    }
}
