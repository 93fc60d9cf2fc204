package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/** Action that lerps both dimensions of a Label's font scale. */
public class LabelScaleAction extends TemporalAction {
    /**
     * Start scales are read in begin, so the lerp runs from whatever scale the label has when the
     * action starts. The actor must be a Label.
     */
    private float startScaleX, startScaleY;
    private float endScaleX, endScaleY;
    
    /** Set the target font scale for the Label. */
    public void setTargetScale(float scaleX, float scaleY) {
        endScaleX = scaleX;
        endScaleY = scaleY;
    }
    
    @Override
    protected void begin() {
        startScaleX = ((Label) actor).getFontScaleX();
        startScaleY = ((Label) actor).getFontScaleY();
    }

    @Override
    protected void update(float percent) {
        ((Label) actor).setFontScale(
            startScaleX + (endScaleX - startScaleX) * percent,
            startScaleY + (endScaleY - startScaleY) * percent);
    }
}
