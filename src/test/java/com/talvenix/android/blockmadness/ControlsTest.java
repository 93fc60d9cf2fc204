/*
 * Drives the whole app with FrameDriver under Robolectric, reaching each game from the menu and
 * exercising the in-game controls through real taps, key presses and frame runs. The helpers find
 * actors by listener class or by text, open and drag the volume slider, and wait on conditions
 * within time bounds, failing the test when one runs out. Assertions read GameScreen fields such
 * as paused, elapsed, started, backDialog and errorDialog, plus settings and the private mute and
 * volume fields of the audio objects, read by reflection. Each test launches its own driver, and
 * one launches a second to check that stored settings carry over.
 */
package com.talvenix.android.blockmadness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** In-game controls: pause and play, mute and volume, restart, back confirmation, network dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ControlsTest {

    /** Waits for the menu, taps the difficulty card's picture and waits for the game's fade to end. */
    private static GameScreen startGame(final FrameDriver driver, final Difficulty difficulty) {
        // The card is found by its title text, built from "scoreboard_" plus the difficulty's
        // name.
        assertTrue(driver.runUntilShown(MenuScreen.class, 8f));
        final Actor title = driver.withText(driver.game().getString("scoreboard_" + difficulty));
        // The picture is taken as the second child of the title's parent Table, so this relies on
        // that card layout.
        driver.tap(((Table) title.getParent()).getChildren().get(1));
        assertTrue(driver.runUntilShown(GameScreen.class, 3f));
        return (GameScreen) driver.screen();
    }

    private static boolean backAtMenu(final FrameDriver driver) {
        return driver.runUntilShown(MenuScreen.class, 3f);
    }

    /** The first actor on the game's stage with a listener of the given class. */
    private static Actor withListener(final GameScreen screen, final Class<? extends EventListener> type) {
        // Only the stage's top-level actors are searched, not children inside groups, and the
        // first match in stage order wins.
        for (final Actor actor : screen.stage.getActors()) {
            for (final EventListener listener : actor.getListeners()) {
                if (type.isInstance(listener)) {
                    return actor;
                }
            }
        }
        return null;
    }

    /** A point at the given share of an actor's width, at half its height, in screen pixels. */
    private static Vector2 screenPoint(final Actor actor, final float share) {
        // The point starts in the actor's local space: share 0.9 on a 150 wide slider gives x 135,
        // which is then turned into stage and then screen pixels, where touches are injected.
        final Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() * share, actor.getHeight() / 2));
        return actor.getStage().stageToScreenCoordinates(point);
    }

    /** Holds a touch on the speaker button until the volume slider opens beside it, then lets go. */
    private static void openSlider(final FrameDriver driver, final Actor mute, final Slider slider) {
        final Vector2 centre = driver.screenCentre(mute);
        // Holding still, with no move event, lets the gesture listener report a long press, which
        // opens the slider.
        driver.touch(MotionEvent.ACTION_DOWN, centre.x, centre.y);
        assertTrue(driver.runUntil(slider::isVisible, 3f));
        driver.touch(MotionEvent.ACTION_UP, centre.x, centre.y);
        // The slider must reach its full open width of 150 and end with its right edge on the
        // button's left edge.
        assertTrue(driver.runUntil(() -> slider.getWidth() == 150f, 2f));
        assertEquals(mute.getX(), slider.getX() + slider.getWidth(), 0f);
    }

    /** Drags the slider's knob from the middle to near its right end; returns the new value. */
    private static float moveSlider(final FrameDriver driver, final Slider slider) {
        final Vector2 from = screenPoint(slider, 0.5f);
        final Vector2 to = screenPoint(slider, 0.9f);
        driver.touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        // A single move event jumps the knob straight to 90% of the width.
        driver.touch(MotionEvent.ACTION_MOVE, to.x, to.y);
        driver.touch(MotionEvent.ACTION_UP, to.x, to.y);
        assertTrue(slider.getValue() > 0.5f);
        return slider.getValue();
    }

    @Test
    public void pauseShowsPlayButtonThatResumesClockAndBonusMusic() throws InterruptedException {
        final FrameDriver driver = FrameDriver.launch();
        final GameScreen game = startGame(driver, Difficulty.hard);
        // Hard starts bonus mode, with its music, 15 to 30 s in.
        assertTrue(driver.runUntil(() -> game.bonusMusic != null, 32f));
        assertTrue(game.bonusMusic.isPlaying());
        // Pausing and resuming the activity pauses the game and puts the play button over the
        // fading stage.
        driver.pauseActivity();
        driver.controller.resume();
        driver.run(2.1f);
        final Actor play = withListener(game, PlayListener.class);
        assertNotNull(play);
        // After 2.1 s the root alpha is near 0.15, and the clock stays still while paused.
        assertEquals(0.15f, game.stage.getRoot().getColor().a, 0.01f);
        final float clock = game.elapsed;
        driver.run(0.3f);
        assertEquals(clock, game.elapsed, 0f);
        assertFalse(game.bonusMusic.isPlaying());
        driver.tap(play);
        // One frame runs the stage action, which removes the button and clears paused.
        driver.frame();
        assertNull(play.getStage());
        assertTrue(game.elapsed > clock);
        assertTrue(game.bonusMusic.isPlaying());

        // Muted, the play button leaves the music off. Here too the speaker's music branches,
        // which need bonus music: mute pauses it, unmute plays it, the slider sets its volume.
        final Actor mute = withListener(game, MuteListener.class);
        // With the game running, the tap reaches MuteListener, which sets mute and pauses the
        // bonus music.
        driver.tap(mute);
        assertFalse(game.bonusMusic.isPlaying());
        driver.pauseActivity();
        driver.controller.resume();
        driver.frame();
        // The play button clears paused but leaves the music off, since the saved setting is
        // muted.
        driver.tap(withListener(game, PlayListener.class));
        assertFalse(game.paused);
        assertFalse(game.bonusMusic.isPlaying());
        driver.tap(mute);
        assertTrue(game.bonusMusic.isPlaying());
        final Slider slider = (Slider) withListener(game, VolumeChangeListener.class);
        openSlider(driver, mute, slider);
        // The dragged value must reach the bonus music through VolumeChangeListener.
        assertEquals(moveSlider(driver, slider), game.bonusMusic.getVolume(), 0f);
    }

    @Test
    public void speakerMutesAndSliderSetsVolumeForEffectsAndTonesUntilNextLaunch() {
        final FrameDriver driver = FrameDriver.launch();
        final GameScreen game = startGame(driver, Difficulty.easy);
        final ImageButton mute = (ImageButton) withListener(game, MuteListener.class);
        final Slider slider = (Slider) withListener(game, VolumeChangeListener.class);
        driver.tap(mute);
        assertTrue(mute.isChecked());
        assertTrue(driver.game().getSettings().isMuted());
        // The audio object and the tone player keep their mute flags in private fields, so they
        // are read by reflection.
        assertTrue((Boolean) ReflectionHelpers.getField(driver.game().getAudio(), "muted"));
        assertTrue((Boolean) ReflectionHelpers.getField(driver.game().getMusicPlayer(), "muted"));

        openSlider(driver, mute, slider);
        // Opening the slider by long press must not toggle the speaker button.
        assertTrue(mute.isChecked());
        final float volume = moveSlider(driver, slider);
        assertEquals(volume, driver.game().getSettings().getVolume(), 0f);
        assertEquals(volume, (Float) ReflectionHelpers.getField(driver.game().getAudio(), "volume"), 0f);
        assertEquals(volume, (Float) ReflectionHelpers.getField(driver.game().getMusicPlayer(), "volume"), 0f);
        // A touch while the slider is open closes it and leaves mute as it was.
        driver.tap(mute);
        assertTrue(driver.runUntil(() -> !slider.isVisible(), 2f));
        assertTrue(mute.isChecked());

        // A second launch within the same test reads the stored settings, so mute and volume must
        // come back unchanged.
        final FrameDriver next = FrameDriver.launch();
        assertTrue((Boolean) ReflectionHelpers.getField(next.game().getAudio(), "muted"));
        assertTrue((Boolean) ReflectionHelpers.getField(next.game().getMusicPlayer(), "muted"));
        assertEquals(volume, (Float) ReflectionHelpers.getField(next.game().getAudio(), "volume"), 0f);
        assertEquals(volume, (Float) ReflectionHelpers.getField(next.game().getMusicPlayer(), "volume"), 0f);
        // The new game's speaker button and slider must start from the stored values.
        final GameScreen again = startGame(next, Difficulty.easy);
        assertTrue(((ImageButton) withListener(again, MuteListener.class)).isChecked());
        assertEquals(volume, ((Slider) withListener(again, VolumeChangeListener.class)).getValue(), 0f);
    }

    @Test
    public void restartOnceAllSpawnedStartsNewGameOfSameDifficulty() {
        final FrameDriver driver = FrameDriver.launch();
        final GameScreen game = startGame(driver, Difficulty.medium);
        final Actor restart = withListener(game, RestartButtonListener.class);
        assertFalse(game.started);
        // Before every block has spawned the tap is ignored, so no transition begins.
        driver.tap(restart);
        driver.frame();
        assertNull(driver.game().transition);
        assertTrue(driver.runUntil(() -> game.started, 8f));
        driver.tap(restart);
        // Waits for both the new screen and the end of its transition.
        assertTrue(driver.runUntil(() -> driver.screen() != game && driver.game().transition == null, 3f));
        final GameScreen next = (GameScreen) driver.screen();
        assertEquals(Difficulty.medium, next.difficulty);
        // The old screen is disposed of, and the new one starts spawning blocks within 2 s.
        assertTrue(game.disposed);
        assertTrue(driver.runUntil(() -> next.activeBodies.size() > 0, 2f));
    }

    @Test
    public void backInStartedGameAsksToLeave() {
        final FrameDriver driver = FrameDriver.launch();
        final GameScreen game = startGame(driver, Difficulty.hard);
        assertTrue(driver.runUntil(() -> game.started, 8f));
        // Back in a started game opens the confirm dialog, and the clock holds while it shows.
        driver.key(KeyEvent.KEYCODE_BACK);
        assertNotNull(game.backDialog);
        final float clock = game.elapsed;
        driver.run(0.3f);
        assertEquals(clock, game.elapsed, 0f);
        // Choosing no hides the dialog, which clears backDialog, and the same screen stays with
        // its clock running.
        driver.tap(driver.withText(game.getString("back_no")));
        assertNull(game.backDialog);
        driver.run(0.3f);
        assertTrue(game.elapsed > clock);
        assertSame(game, driver.screen());

        driver.key(KeyEvent.KEYCODE_BACK);
        // Ticking the box stores the choice before yes leads to the menu.
        driver.tap(driver.withText(game.getString("back_never_again")));
        assertTrue(driver.game().getSettings().isIgnoreBackConfirm());
        driver.tap(driver.withText(game.getString("back_yes")));
        assertTrue(backAtMenu(driver));

        final GameScreen next = startGame(driver, Difficulty.hard);
        assertTrue(driver.runUntil(() -> next.started, 8f));
        driver.key(KeyEvent.KEYCODE_BACK);
        // With the choice stored, back skips the dialog and goes straight to the menu.
        assertNull(next.backDialog);
        assertTrue(backAtMenu(driver));
    }

    @Test
    public void backBeforeStartOrAfterGameOverGoesStraightToMenu() {
        final FrameDriver driver = FrameDriver.launch();
        final GameScreen game = startGame(driver, Difficulty.hard);
        assertFalse(game.started);
        // Before started is set, back leaves at once with no dialog.
        driver.key(KeyEvent.KEYCODE_BACK);
        assertNull(game.backDialog);
        assertTrue(backAtMenu(driver));

        // Medium: no bonus music, whose looping stand-in slows down under long frames.
        final GameScreen next = startGame(driver, Difficulty.medium);
        // Runs at most 1700 long frames, stopping as soon as gameOver is set.
        for (int n = 0; n < 1700 && !next.gameOver; n++) {
            driver.frame(1000);
        }
        assertTrue(next.gameOver);
        // After game over, back also skips the dialog.
        driver.key(KeyEvent.KEYCODE_BACK);
        assertNull(next.backDialog);
        assertTrue(backAtMenu(driver));
    }

    @Test
    public void noNetworkDialogRetriesAndQuits() {
        final FrameDriver driver = FrameDriver.launch();
        final NetworkInfo network = ((ConnectivityManager) driver.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, the game's connection check fails and raises errorDialog.
        FrameDriver.setNetwork(null);
        final GameScreen game = startGame(driver, Difficulty.hard);
        // The first check runs 5 s (real time) after the game shows, midway through its fade; the
        // bound leaves room for slow frames in the fade's second half.
        final long faded = System.nanoTime();
        assertTrue(driver.runUntil(() -> game.errorDialog != null, 6f));
        // At least 2 s of real time, measured in nanoseconds, must pass between the game showing
        // and the dialog.
        assertTrue(System.nanoTime() - faded > 2_000_000_000L);
        assertNotNull(driver.withText(game.getString("message_network")));
        driver.tap(driver.withText(game.getString("error_retry")));
        driver.run(0.5f);
        // While the network is still absent, retry leaves the same dialog holding the message.
        assertSame(driver.withText(game.getString("message_network")).getParent().getParent(), game.errorDialog);

        FrameDriver.setNetwork(network);
        // Once the network is restored, retry closes the dialog.
        driver.tap(driver.withText(game.getString("error_retry")));
        driver.run(0.5f);
        assertNull(driver.withText(game.getString("message_network")));

        // The network is removed again so that the restarted game's own check shows the dialog.
        FrameDriver.setNetwork(null);
        assertTrue(driver.runUntil(() -> game.started, 8f));
        driver.tap(withListener(game, RestartButtonListener.class));
        assertTrue(driver.runUntil(() -> driver.screen() != game && driver.game().transition == null, 3f));
        final GameScreen next = (GameScreen) driver.screen();
        assertTrue(driver.runUntil(() -> next.errorDialog != null, 6f));
        final Actor quit = driver.withText(next.getString("error_quit"));
        // exitStatus captures the exit code caused by the quit tap, expected to be 0, and the
        // activity must be finishing.
        assertEquals(Integer.valueOf(0), FrameDriver.exitStatus(() -> driver.tap(quit)));
        assertTrue(driver.activity.isFinishing());
    }
}
