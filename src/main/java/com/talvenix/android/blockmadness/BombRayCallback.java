/*
 * Handles each fixture that one bomb ray crosses. It appends the body's actor to game.blocks
 * unless that actor is the pressed bomb, already selected, or another bomb.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** Callback to BombBlastTask's rayCast processing to help choose the targets */
class BombRayCallback implements RayCastCallback {
    final BombBlastTask owner;
    
    BombRayCallback(BombBlastTask owner) {
        this.owner = owner;
    }

    @Override
    public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
        Actor actor = (Actor) fixture.getBody().getUserData();
        if (actor != null && actor != owner.listener.pressedBlock && 
                !owner.listener.game.blocks.contains(actor) &&
                !"Bomb".equals(actor.getName())) {
            owner.listener.game.blocks.add((BlockImage) actor);
        }
        // Returning 1 lets the ray run to its full length, so every block along it is reported,
        // not just the nearest.
        return 1;  // Continue
    }
}
