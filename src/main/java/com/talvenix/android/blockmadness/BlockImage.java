package com.talvenix.android.blockmadness;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/** A simple Image that uses body references as its user data */
class BlockImage extends Image {
    /**
     * multiplier scales the block's score. The user data holds the block's Body, and null means the
     * body has been removed.
     */
    final GameScreen game;
    private Object userData;
    private final int multiplier;
    
    public BlockImage(GameScreen game, TextureRegion region, int multiplier) {
        super(region);
        this.game = game;
        this.multiplier = multiplier;
    }

    public Object getUserData() {
        return userData;
    }

    public void setBody(Body body) {
        setUserData(body);
    }
    
    public void setUserData(Object o) {
        userData = o;
    }
    
    public Body getBody() {
        // Storing anything but a Body via setUserData makes this cast throw.
        return (Body) getUserData();
    }
    
    public int getMultiplier() {
        return multiplier;
    }
}
