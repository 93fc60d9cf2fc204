package com.talvenix.android.blockmadness;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

class GameScreen$12 extends ActorGestureListener {

    final GameScreen screen;

    GameScreen$12(GameScreen gamescreen) {
        screen = gamescreen;
    }

    // The swipe axis and direction depend on which side of the play area the touch started
    @Override
    public void fling(InputEvent inputevent, float f, float f1, int i) {
        if (screen.isAnimating() || screen.isPaused() || screen.isFinished())
            return;
        // A touch starting left of the play area uses vertical velocity, with upward moving right.
        if (startX < screen.playArea.getX()) {
            // Distance scales with speed: a 1000 px/s fling gives 2.
            float f2 = Math.abs(f1 / 500F);
            if (f1 > 0.0F)
                screen.moveRight(f2);
            else
            if (f1 < 0.0F)
                screen.moveLeft(f2);
        } else if (startX > screen.playArea.getX() + screen.playArea.getWidth()) {
            float f3 = Math.abs(f1 / 500F);
            if (f1 < 0.0F)
                screen.moveRight(f3);
            else
            if (f1 > 0.0F)
                screen.moveLeft(f3);
        } else if (startY < screen.playArea.getY()) {
            float f4 = Math.abs(f / 500F);
            if (f < 0.0F)
                screen.moveRight(f4);
            else
            if (f > 0.0F)
                screen.moveLeft(f4);
        } else {
            // Touches inside or above the play area use horizontal velocity, with rightward moving
            // right.
            float f5 = Math.abs(f / 500F);
            if (f > 0.0F)
                screen.moveRight(f5);
            else
            if (f < 0.0F)
                screen.moveLeft(f5);
        }
    }

    @Override
    public void touchDown(InputEvent inputevent, float f, float f1, int i, int j) {
        // fling receives only velocities, so the start point is kept here.
        startX = inputevent.getStageX();
        startY = inputevent.getStageY();
        // Board alpha rises from 0.6 to 0.66 while touched; touchUp restores it.
        screen.board.getColor().a = 0.66F;
    }

    @Override
    public void touchUp(InputEvent inputevent, float f, float f1, int i, int j) {
        screen.board.getColor().a = 0.6F;
    }

    private float startX;
    private float startY;

}
