/*
 * Removes one physics body from the screen's active and removed sets and from the Box2D world,
 * detaching it from its actor first.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** Post-physics Runnable to clean up bodies and Actors */
class RemoveBodyRunnable implements Runnable {
    final GameScreen game;
    final Body body;
    final Actor actor;
    
    RemoveBodyRunnable(GameScreen game, Body body, Actor actor) {
        this.game = game;
        this.body = body;
        this.actor = actor;
    }

    @Override
    public void run() {
        game.activeBodies.remove(body);
        game.removedBodies.remove(body);
        ((BlockImage) actor).setBody(null);
        body.setUserData(null);
        game.world.destroyBody(body);
    }
}
