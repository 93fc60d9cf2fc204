/*
 * Runnable that, when run, switches the given screen's game to a new MenuScreen, with no dialog or
 * interstitial in between.
 */
package com.talvenix.android.blockmadness;

class BackRunnable implements Runnable {
    final GameScreen screen;

    BackRunnable(GameScreen gamescreen) {
        screen = gamescreen;
    }

    @Override
    public void run() {
        screen.game.setScreen(new MenuScreen(screen.game));
    }
}
