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
    public void fling(InputEvent inputevent, float f, float f1, int i) {
        if (screen.isRotating() || screen.isPaused() || screen.isGameOver())
            return;
        // libGDX hands the velocity in the board's own axes, which turn with the field; turned
        // back by the board's rotation it is in stage axes, as the checks below expect.
        Vector2 velocity = new Vector2(f, f1).rotateDeg(screen.outOfBounds.getRotation());
        f = velocity.x;
        f1 = velocity.y;
        // A touch starting left of the play area uses vertical velocity, with upward moving right.
        if (startX < screen.playingField.getX()) {
            // Distance scales with speed: a 1000 px/s fling gives 2.
            float f2 = Math.abs(f1 / 500F);
            if (f1 > 0.0F)
                screen.rotateRight(f2);
            else
            if (f1 < 0.0F)
                screen.rotateLeft(f2);
        } else if (startX > screen.playingField.getX() + screen.playingField.getWidth()) {
            float f3 = Math.abs(f1 / 500F);
            if (f1 < 0.0F)
                screen.rotateRight(f3);
            else
            if (f1 > 0.0F)
                screen.rotateLeft(f3);
        } else if (startY < screen.playingField.getY()) {
            float f4 = Math.abs(f / 500F);
            if (f < 0.0F)
                screen.rotateRight(f4);
            else
            if (f > 0.0F)
                screen.rotateLeft(f4);
        } else {
            // Touches inside or above the play area use horizontal velocity, with rightward moving
            // right.
            float f5 = Math.abs(f / 500F);
            if (f > 0.0F)
                screen.rotateRight(f5);
            else
            if (f < 0.0F)
                screen.rotateLeft(f5);
        }
    }

    @Override
    public void touchDown(InputEvent inputevent, float f, float f1, int i, int j) {
        // fling receives only velocities, so the start point is kept here.
        startX = inputevent.getStageX();
        startY = inputevent.getStageY();
        // Board alpha rises from 0.6 to 0.66 while touched; touchUp restores it.
        screen.outOfBounds.getColor().a = 0.66F;
    }

    @Override
    public void touchUp(InputEvent inputevent, float f, float f1, int i, int j) {
        screen.outOfBounds.getColor().a = 0.6F;
    }

    private float startX;
    private float startY;

}
