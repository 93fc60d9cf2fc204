/*
 * Runs a two-phase fade between screens, driven by BlockMadnessGame.render() calling update() once
 * per frame. The first half raises the cover, and at the midpoint the game switches to the next
 * screen through superSetScreen(). The second half lowers the cover; at the end the transition
 * clears game.transition and disposes its renderer. Subclasses only draw the cover for a given
 * alpha.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

abstract class ScreenTransition {
    final BlockMadnessGame game;
    protected final ShapeRenderer renderer;
    private final float duration;
    private boolean fadingOut;
    private boolean fadingIn;
    private float elapsed;
    private final Screen nextScreen;

    ScreenTransition(final BlockMadnessGame game, final Screen next, final float durationSeconds) {
        this.fadingOut = false;
        this.fadingIn = false;
        this.elapsed = 0.0f;
        this.nextScreen = next;
        this.duration = durationSeconds;
        this.game = game;
        this.renderer = new ShapeRenderer();
        // Every transition starts in the fade-out phase.
        this.fadingOut = true;
    }

    void update() {
        // Raw delta, so the fade length follows real elapsed time.
        elapsed += Gdx.graphics.getRawDeltaTime();

        float alpha = 0;
        if (fadingOut) {
            // Rises from 0 to 1 over the first half; with a duration of 1.2, an elapsed time of
            // 0.3 gives 0.5.
            alpha = elapsed / (duration / 2);
            if (elapsed >= duration / 2) {
                game.superSetScreen(nextScreen);
                // Game.pause() reached only the old screen, so the new screen is paused here if
                // the game is paused.
                if (game.isPaused()) {
                    nextScreen.pause();
                }
                fadingOut = false;
                fadingIn = true;
            }
        }

        if (fadingIn) {
            if (elapsed >= duration) {
                game.transition = null;
                disposeRenderer();
                return;
            }
            // Falls from 1 to 0 over the second half. With a duration of 1.2, elapsed 0.6 gives 1 and
            // 0.9 gives 0.5. On the swap frame this replaces the fade-out value, which can exceed 1.
            alpha = 1 - (elapsed * 2 - duration) / duration;
        }
        // Smoothstep easing, 3a² − 2a³: an alpha of 0.5 stays 0.5, and 0.25 becomes 0.15625.
        drawFade(alpha * alpha * (3.0f - 2 * alpha));
    }

    abstract void drawFade(final float alpha);

    public void disposeRenderer() {
        this.renderer.dispose();
    }
}
