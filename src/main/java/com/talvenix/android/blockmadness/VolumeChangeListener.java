package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

class VolumeChangeListener extends ChangeListener {
    final GameScreen screen;

    VolumeChangeListener(GameScreen gamescreen) {
        screen = gamescreen;
    }

    /**
     * The slider value goes to the settings, audio, tone player and current music; music is skipped
     * when null.
     */
    @Override
    public void changed(ChangeEvent event, Actor actor) {
        float volume = ((Slider) actor).getValue();
        screen.game.getSettings().setVolume(volume);
        screen.game.getAudio().setVolume(volume);
        screen.game.getMusicPlayer().setVolume(volume);
        if (screen.bonusMusic != null)
            screen.bonusMusic.setVolume(volume);
    }
}
