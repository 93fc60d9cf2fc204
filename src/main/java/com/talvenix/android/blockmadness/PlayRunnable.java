/*
 * Runs as the first step of PlayListener's stage action, before the stage fades back in.
 */
package com.talvenix.android.blockmadness;

class PlayRunnable implements Runnable {
    final PlayListener listener;

    PlayRunnable(PlayListener owner) {
        listener = owner;
    }

    /**
     * Removes the clicked overlay button and resumes music unless muted.
     */
    @Override
    public void run() {

        listener.screen.stage.getRoot().removeActor(listener.button);
        // Clearing paused lets the game run again; the music check then reads the saved mute
        // setting, not the speaker button.
        listener.screen.paused = false;

        if (listener.screen.bonusMusic != null && !listener.screen.game.getSettings().isMuted())
            listener.screen.bonusMusic.play();
    }
}
