/*
 * Drives whole Medium games through the FrameDriver and checks the scoreboard, the game-over
 * panel, and what the game stores and offers at the end. Helpers from FieldTest start the game and
 * count sound plays. dragChain makes one scoring chain, playTo advances the game clock, and beside
 * and value read a scoreboard cell by its place after a caption label in the same table. The
 * second test installs a com.google.android.gms package and sets the Play Store as installer
 * before launch, so its game over submits a score and shows the leaderboard and rating buttons;
 * the first test shows neither.
 */
package com.talvenix.android.blockmadness;

import static com.talvenix.android.blockmadness.FieldTest.playUntil;
import static com.talvenix.android.blockmadness.FieldTest.plays;
import static com.talvenix.android.blockmadness.FieldTest.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvenix.android.blockmadness.services.GameSettings;
import com.talvenix.android.blockmadness.services.SoundEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The scoreboard and game over: local top three, leaderboard, high score, Play again, Rate & review, Menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class GameOverTest {
    /**
     * Leaderboard id the test expects in both the submitted scores and the leaderboard intent; it
     * is only compared, never parsed.
     */
    private static final String MEDIUM_LEADERBOARD = "CgkIx7yM4s0KEAIQAQ";

    /** Plays until the game clock stands just past the whole second, with the scoreboard caught up. */
    private static void playTo(final FrameDriver d, final GameScreen s, final int second) {
        // Stops up to 0.4 s short of the target; the four 100 ms frames then add 0.4 s, so the
        // clock lands at or just past the whole second (119.6 + 0.4 = 120.0 for second 120). The
        // assertion fails if playUntil gives up after 200 of its steps.
        assertTrue(playUntil(d, () -> s.elapsed >= second - 0.4f, 200));
        for (int n = 0; n < 4; n++) {
            d.frame(100);
        }
    }

    /** Drags from a plain block through the nearest blocks of its kind, as many as a chain needs. */
    private static void dragChain(final FrameDriver d, final GameScreen s) {
        // Snapshot of the stage's actors taken once, so the touches sent below do not disturb the
        // loops; the method returns right after its one drag.
        final Actor[] actors = s.stage.getActors().toArray(Actor.class);
        for (final Actor first : actors) {
            final String name = first.getName();
            // Only plain square blocks: names ending in ':Square', less the '*:Square' name.
            if (first instanceof BlockImage && name != null && name.endsWith(":Square") && !name.startsWith("*")) {
                final List<Actor> chain = new ArrayList<Actor>();
                for (final Actor actor : actors) {
                    // The first block matches itself, so after sorting it comes first at distance
                    // 0.
                    if (name.equals(actor.getName())) {
                        chain.add(actor);
                    }
                }
                // A chain must hold s.iconCount blocks; on Medium the later check of 3 cleared
                // matches a chain of that length.
                if (chain.size() >= s.iconCount) {
                    Vector2 point = d.screenCentre(first);
                    final Vector2 start = point;
                    // Sorting by screen distance from the first block puts its nearest same-named
                    // blocks next in the drag.
                    chain.sort(Comparator.comparingDouble(actor -> d.screenCentre(actor).dst(start)));
                    d.touch(MotionEvent.ACTION_DOWN, point.x, point.y);
                    // subList(1, iconCount) skips the block already pressed, e.g. two moves for a
                    // chain of 3; the UP is sent at the last point, so the release lands on the
                    // last block.
                    for (final Actor actor : chain.subList(1, s.iconCount)) {
                        point = d.screenCentre(actor);
                        d.touch(MotionEvent.ACTION_MOVE, point.x, point.y);
                    }
                    d.touch(MotionEvent.ACTION_UP, point.x, point.y);
                    return;
                }
            }
        }
        // Reached only when no name has iconCount plain blocks on the stage.
        fail("no chain on the field");
    }

    /** The actor k places after the scoreboard caption. */
    private static Actor beside(final FrameDriver d, final String caption, final int k) {
        // Returns the actor k children after the caption in the caption's parent table, so the
        // table order must be caption, value, then bar: k = 1 is the value label and k = 2 is the
        // Remaining bar.
        final Group table = d.withText(caption).getParent();
        return table.getChildren().get(table.getChildren().indexOf(d.withText(caption), true) + k);
    }

    private static String value(final FrameDriver d, final String caption) {
        return ((Label) beside(d, caption, 1)).getText().toString();
    }

    private static boolean red(final Color color) {
        // Exact red on r, g and b; alpha is not compared.
        return color.r == 1 && color.g == 0 && color.b == 0;
    }

    @Test
    public void scoreboardFollowsPlayAndGameOverKeepsTheScore() {
        final FrameDriver d = FrameDriver.launch();
        final GameScreen s = startGame(d, "Medium");
        assertEquals("0", value(d, "Score"));
        assertEquals("0", value(d, "Cleared"));
        dragChain(d, s);
        assertTrue(s.score > 0);
        assertEquals(3, s.cleared);

        // At 120 s of the 180 s Medium limit the bar's value equals the elapsed seconds and its
        // maximum equals the limit.
        playTo(d, s, 120);
        assertEquals(String.valueOf(s.score), value(d, "Score"));
        assertEquals("3", value(d, "Cleared"));
        assertEquals("2:00", value(d, "Elapsed"));
        assertEquals("1:00", value(d, "Remaining"));
        final ProgressBar bar = (ProgressBar) beside(d, "Remaining", 2);
        assertEquals(120, bar.getValue(), 0);
        assertEquals(180, bar.getMaxValue(), 0);
        // Between 149 s and 150 s both the Remaining value and the bar's knobBefore patch turn
        // red, the point at which 30 s remain.
        playTo(d, s, 149);
        assertEquals("0:31", value(d, "Remaining"));
        assertFalse(red(beside(d, "Remaining", 1).getColor()));
        playTo(d, s, 150);
        assertEquals("0:30", value(d, "Remaining"));
        assertTrue(red(beside(d, "Remaining", 1).getColor()));
        assertTrue(red(((NinePatchDrawable) bar.getStyle().knobBefore).getPatch().getColor()));

        // Game over on the first frame past the limit: the first score is the best so far.
        assertTrue(playUntil(d, s::isGameOver, 40));
        assertTrue(s.elapsed > 180 && s.elapsed < 180.25f);
        assertNotNull(d.withText("Game Over"));
        assertNotNull(d.withText("New High Score!"));
        // A new best plays applause and not the game-over sound; the second test shows the reverse
        // for a score below the best.
        assertEquals(1, plays(d, SoundEffect.APPLAUSE));
        assertEquals(0, plays(d, SoundEffect.GAME_OVER));
        final GameSettings settings = d.game().getSettings();
        // Slot 0 of the Medium table holds this game's score and its 3 cleared blocks.
        assertEquals(s.score, settings.getScore(Difficulty.medium, 0));
        assertEquals(3, settings.getCleared(Difficulty.medium, 0));
        // Installed from elsewhere than the Play Store and without Play services: no rating, no leaderboard.
        assertNull(d.withText("Rate & review"));
        assertNull(d.withText("High Scores"));
        d.tap(d.withText("Menu"));
        assertTrue(d.runUntil(() -> d.screen() instanceof MenuScreen, 3));
    }

    @Test
    public void gameOverWithPlayServicesSubmitsOffersRatingAndPlaysAgain() {
        // Both are set before FrameDriver.launch, so the activity sees Play services from
        // creation; LaunchTest shows that gameHelper is made only when this package is present.
        final PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        final PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(packages).installPackage(gms);
        packages.setInstallerPackageName(RuntimeEnvironment.getApplication().getPackageName(), "com.android.vending");
        final FrameDriver d = FrameDriver.launch();
        final GameScreen s = startGame(d, "Medium");
        dragChain(d, s);
        assertTrue(playUntil(d, s::isGameOver, 200));
        // The submitted score is read back from the scores map, keyed by MEDIUM_LEADERBOARD.
        assertEquals(Long.valueOf(s.score), d.activity.gameHelper.b().scores.get(MEDIUM_LEADERBOARD));
        assertNotNull(d.withText("New High Score!"));
        d.tap(d.withText("High Scores"));
        // getNextStartedActivity takes the started intents in order, so each tap's intent is
        // checked right after the tap.
        final Intent leaderboard = shadowOf(d.activity).getNextStartedActivity();
        assertEquals(MEDIUM_LEADERBOARD, leaderboard.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        d.tap(d.withText("Rate & review"));
        assertEquals("market://details?id=com.example.android.blockmadness", shadowOf(d.activity).getNextStartedActivity().getDataString());

        d.tap(d.withText("Play again"));
        // Waits up to 12 s for a different GameScreen whose started flag is set, so the clock is
        // played out only after the new first fill.
        assertTrue(d.runUntil(() -> d.screen() != s && d.screen() instanceof GameScreen && ((GameScreen) d.screen()).started, 12));
        final GameScreen again = (GameScreen) d.screen();
        assertEquals(Difficulty.medium, again.difficulty);
        // No score this time: below the best, so the game-over sound; rated already, so no rating button.
        assertTrue(playUntil(d, again::isGameOver, 200));
        assertNull(d.withText("New High Score!"));
        // The counts are totals over both games: applause stays at 1 from the first game, and the
        // game-over sound rises from 0 to 1.
        assertEquals(1, plays(d, SoundEffect.APPLAUSE));
        assertEquals(1, plays(d, SoundEffect.GAME_OVER));
        assertNull(d.withText("Rate & review"));
        assertNotNull(d.withText("High Scores"));
        d.tap(d.withText("Menu"));
        assertTrue(d.runUntil(() -> d.screen() instanceof MenuScreen, 3));
    }
}
