/*
 * Runs when a bomb's explosion sprite finishes growing. It casts twelve rays, one every 30
 * degrees, from the bomb's centre out to a radius of two blocks; BombRayCallback adds each block
 * they cross to the shared selection. If anything was hit, it shows a popup using only bonusLevel,
 * commits without block multipliers, and removes the bomb's body.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

/** Task to add blocks to the selection when a Bomb is tapped */
class BombBlastTask implements Runnable {
    final BlockSelectionListener listener;
    final Vector2 center;
    final Body body;
    private final float radius;
    
    /**
     * Dividing blockSize by 32 converts stage units to physics world units, the same factor as
     * 0.03125 in HighlightedBlock.hit. For example, blockSize 64 gives a radius of 4.
     */
    BombBlastTask(BlockSelectionListener listener, Vector2 center, Body body) {
        this.listener = listener;
        this.center = center;
        this.body = body;
        // Two blocks, in physics world units
        radius = 2 * this.listener.game.blockSize / 32.0f;
    }

    @Override
    public void run() {
        for (int angle = 0; angle < 360; angle += 30) {
            listener.tmpPoint.set(center.x + radius * MathUtils.cosDeg(angle),
                    center.y + radius * MathUtils.sinDeg(angle));
            // The callback should decide who's selected
            listener.game.world.rayCast(new BombRayCallback(this), center, listener.tmpPoint);
        }
        // If no block was hit, nothing is scored and the bomb's body is left in place.
        if (listener.game.blocks.size() > 0) {
            listener.showScorePopup(
                    listener.pressedBlock.getX() + listener.pressedBlock.getOriginX(),
                    listener.pressedBlock.getY() + listener.pressedBlock.getOriginY(),
                    listener.game.bonusLevel);
            listener.commitSelection(false);
            this.listener.game.removeBlock(body);
        }
    }
}
