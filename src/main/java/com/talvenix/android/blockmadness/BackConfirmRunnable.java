/*
 * Runnable handed to showInterstitial by BackConfirmDialog; run() reaches the game through the
 * dialog's screen and switches it to a new MenuScreen.
 */
package com.talvenix.android.blockmadness;

class BackConfirmRunnable implements Runnable {
    final BackConfirmDialog dialog;

    BackConfirmRunnable(BackConfirmDialog owner) {
        dialog = owner;
    }

    @Override
    public void run() {
        dialog.screen.game.setScreen(new MenuScreen(dialog.screen.game));
    }
}
