package com.talvenix.android.blockmadness;

class GameScreen$11$1 implements Runnable {
    final GameScreen$11 listener;

    GameScreen$11$1(GameScreen$11 owner) {
        listener = owner;
    }

    /**
     * Callback handed to showInterstitial; switches to a fresh MenuScreen.
     */
    @Override
    public void run() {
        listener.screen.game.setScreen(new MenuScreen(listener.screen.game));
    }
}
