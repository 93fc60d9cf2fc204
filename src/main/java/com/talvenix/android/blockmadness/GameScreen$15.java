package com.talvenix.android.blockmadness;

class GameScreen$15 implements Runnable {
    final GameScreen screen;

    GameScreen$15(GameScreen gamescreen) {
        screen = gamescreen;
    }

    /**
     * Replaces the current screen with a new MenuScreen for the same game.
     */
    @Override
    public void run() {
        screen.game.setScreen(new MenuScreen(screen.game));
    }
}
