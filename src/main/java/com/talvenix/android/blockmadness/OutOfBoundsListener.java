/*
 * Gesture listener on the area around the playing field. touchDown records where a touch began in
 * stage coordinates and brightens the area; touchUp dims it again. fling uses that start point to
 * pick which side of the field the swipe was on, then turns the board right or left by an amount
 * scaled from the swipe speed along that side.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

class OutOfBoundsListener extends ActorGestureListener {

    final GameScreen screen;

    OutOfBoundsListener(GameScreen gamescreen) {
        screen = gamescreen;
    }

    // The swipe axis and direction depend on which side of the play area the touch started
    @Override
    public void fling(InputEvent event, float velocityX, float velocityY, int button) {
        // Flings during a turn, while paused or after game over do nothing.
        if (screen.isRotating() || screen.isPaused() || screen.isGameOver())
            return;
        // libGDX hands the velocity in the board's own axes, which turn with the field; turned
        // back by the board's rotation it is in stage axes, as the checks below expect.
        Vector2 velocity = new Vector2(velocityX, velocityY).rotateDeg(screen.outOfBounds.getRotation());
        velocityX = velocity.x;
        velocityY = velocity.y;
        // Left of the field only the vertical speed counts: upward turns right, downward left. For
        // example, velocityY 1000 gives amount 2 and a right turn; zero speed turns nothing.
        if (startX < screen.playingField.getX()) {
            float amount = Math.abs(velocityY / 500F);
            if (velocityY > 0.0F)
                screen.rotateRight(amount);
            else
            if (velocityY < 0.0F)
                screen.rotateLeft(amount);
        } else if (startX > screen.playingField.getX() + screen.playingField.getWidth()) {
            // Right of the field the sense flips: a downward swipe turns right.
            float amount = Math.abs(velocityY / 500F);
            if (velocityY < 0.0F)
                screen.rotateRight(amount);
            else
            if (velocityY > 0.0F)
                screen.rotateLeft(amount);
        } else if (startY < screen.playingField.getY()) {
            // Below the field the horizontal speed counts and a leftward swipe turns right.
            float amount = Math.abs(velocityX / 500F);
            if (velocityX < 0.0F)
                screen.rotateRight(amount);
            else
            if (velocityX > 0.0F)
                screen.rotateLeft(amount);
        } else {
            // Every other start point, including above the field or on it, turns right on a
            // rightward swipe.
            float amount = Math.abs(velocityX / 500F);
            if (velocityX > 0.0F)
                screen.rotateRight(amount);
            else
            if (velocityX < 0.0F)
                screen.rotateLeft(amount);
        }
    }

    @Override
    public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Stage coordinates rather than the local x and y, so the side tests in fling compare
        // against the field's stage position.
        startX = event.getStageX();
        startY = event.getStageY();
        // Alpha rises from 0.6 to 0.66 while the touch is held.
        screen.outOfBounds.getColor().a = 0.66F;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        screen.outOfBounds.getColor().a = 0.6F;
    }

    private float startX;
    private float startY;

}
