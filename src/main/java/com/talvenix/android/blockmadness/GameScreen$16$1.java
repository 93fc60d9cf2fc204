package com.talvenix.android.blockmadness;

class GameScreen$16$1 implements Runnable {
    final GameScreen$16 dialog;

    GameScreen$16$1(GameScreen$16 owner) {
        dialog = owner;
    }

    /**
     * Invoked through showInterstitial once YES is chosen; opens a new MenuScreen.
     */
    @Override
    public void run() {
        dialog.screen.game.setScreen(new MenuScreen(dialog.screen.game));
    }
}
