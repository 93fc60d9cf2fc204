/*
 * Gesture listener on the volume button that opens and closes the volume slider. A long press
 * grows the slider from zero width out to the button's left. The next touch down on the button
 * shrinks it back and hides it. Both animations last animDuration seconds and keep the slider as
 * tall as the button.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

class SliderListener extends ActorGestureListener {
    final GameScreen screen;
    final Slider slider;
    final ImageButton button;

    SliderListener(GameScreen gamescreen, Slider slider, ImageButton imagebutton) {
        super();
        screen = gamescreen;
        this.slider = slider;
        button = imagebutton;
        longPressWidth = 150F;
        animDuration = 0.8F;
    }

    // A long press slides the volume slider out next to the button
    @Override
    public boolean longPress(Actor actor, float x, float y) {
        if (!screen.isPaused() && !screen.isGameOver()) {
            // Only a hidden slider is opened. With the button at x 400, the slider ends 150 wide
            // at x 250, flush against the button's left edge.
            if (!slider.isVisible())
                slider.addAction(Actions.sequence(Actions.visible(true), Actions.parallel(Actions.sizeTo(longPressWidth, button.getHeight(), animDuration), Actions.moveTo(button.getX() - longPressWidth, button.getY(), animDuration))));
            // Touch focus is cancelled so this press does not also toggle the button.
            screen.stage.cancelTouchFocus();
        }
        // The press counts as handled even when paused or after game over.
        return true;
    }

    @Override
    public void touchDown(InputEvent event, float x, float y, int pointer, int mouseButton) {
        // While paused or after game over every touch is cancelled, so the button cannot toggle.
        if (screen.isPaused() || screen.isGameOver()) {
            screen.stage.cancelTouchFocus();
            return;
        }
        // Closing also cancels focus, so the touch that hides the slider does not toggle the
        // button.
        if (slider.isVisible()) {
            screen.stage.cancelTouchFocus();
            // Shrinks to zero width back at the button's position, and only then hides the slider.
            slider.addAction(Actions.sequence(Actions.parallel(Actions.sizeTo(0.0F, button.getHeight(), animDuration), Actions.moveTo(button.getX(), button.getY(), animDuration)), Actions.visible(false)));
        }
    }

    private final float animDuration;
    private final float longPressWidth;
}
