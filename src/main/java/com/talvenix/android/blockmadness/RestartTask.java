/*
 * Replaces the current screen with a new GameScreen that uses the same game object and difficulty,
 * so play restarts with a fresh screen.
 */
package com.talvenix.android.blockmadness;

/** Code for restarting after game ends */
class RestartTask implements Runnable {
    final RestartListener owner;
    
    RestartTask(RestartListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.game.game.setScreen(new GameScreen(owner.game.game,
                owner.game.difficulty));
    }
}
