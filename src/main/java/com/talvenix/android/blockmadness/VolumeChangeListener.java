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
     * The slider value goes to analytics, audio, scheduler and current music; music is skipped
     * when null.
     */
    @Override
    public void changed(ChangeEvent changeevent, Actor actor) {
        float f = ((Slider) actor).getValue();
        screen.game.getAnalytics().setVolume(f);
        screen.game.getAudio().setVolume(f);
        screen.game.getScheduler().setVolume(f);
        if (screen.bonusMusic != null)
            screen.bonusMusic.setVolume(f);
    }
}
