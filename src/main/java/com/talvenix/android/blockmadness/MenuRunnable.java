/*
 * Runnable created by MenuListener for showInterstitial; run() reaches the game through the
 * listener's screen and replaces the current screen with a new MenuScreen.
 */
package com.talvenix.android.blockmadness;

class MenuRunnable implements Runnable {
    final MenuListener listener;

    MenuRunnable(MenuListener owner) {
        listener = owner;
    }

    @Override
    public void run() {
        listener.screen.game.setScreen(new MenuScreen(listener.screen.game));
    }
}
