package com.talvenix.android.blockmadness;

class GameScreen$14$1 implements Runnable {
    final GameScreen$14 listener;

    GameScreen$14$1(GameScreen$14 owner) {
        listener = owner;
    }

    /**
     * Removes the clicked overlay button and resumes music unless analytics reports paused.
     */
    @Override
    public void run() {

        listener.screen.stage.getRoot().removeActor(listener.button);
        listener.screen.overlayShown = false;

        if (listener.screen.music != null && !listener.screen.game.getAnalytics().isPaused())
            listener.screen.music.play();
    }
}
