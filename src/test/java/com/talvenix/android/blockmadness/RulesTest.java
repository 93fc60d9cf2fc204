/*
 * Checks gameplay rules on a launched game: GameSettings keeps a best-three list per difficulty,
 * ScoreFormatter groups digits with the separator GameScreen takes from the default locale, and
 * BlockSelectionListener caps its fibonacci table and decides which named blocks join a chain.
 * Private listener methods are called through ReflectionHelpers.
 */
package com.talvenix.android.blockmadness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.StringBuilder;
import com.talvenix.android.blockmadness.services.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Locale;

import util.text.ScoreFormatter;

/** The rules the gameplay rests on: the local top three, score grouping, the Fibonacci table, chain matching. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class RulesTest {

    /**
     * Renders the three slots as score/cleared pairs, so one assertion checks both the order and
     * the pairing.
     */
    private static String scores(final GameSettings settings, final Difficulty difficulty) {
        return settings.getScore(difficulty, 0) + "/" + settings.getCleared(difficulty, 0) + " "
                + settings.getScore(difficulty, 1) + "/" + settings.getCleared(difficulty, 1) + " "
                + settings.getScore(difficulty, 2) + "/" + settings.getCleared(difficulty, 2);
    }

    @Test
    public void topThreeKeepsBestFirstIgnoresZeroAndRanksTiesAbove() {
        final GameSettings settings = FrameDriver.launch().game().getSettings();
        settings.addScore(Difficulty.easy, 0, 7);
        // A zero score is not stored, and empty slots read as -1/-1.
        assertEquals("-1/-1 -1/-1 -1/-1", scores(settings, Difficulty.easy));
        settings.addScore(Difficulty.easy, 30, 3);
        settings.addScore(Difficulty.easy, 50, 5);
        settings.addScore(Difficulty.easy, 40, 4);
        // Although they are added as 30, 50 and 40, the list comes out sorted from high to low.
        assertEquals("50/5 40/4 30/3", scores(settings, Difficulty.easy));
        settings.addScore(Difficulty.easy, 40, 9);
        settings.addScore(Difficulty.easy, 10, 1);
        // The new 40/9 ties the old 40 and goes above it, which pushes 30 out; 10 is below all
        // three and is dropped.
        assertEquals("50/5 40/9 40/4", scores(settings, Difficulty.easy));
        assertEquals("-1/-1 -1/-1 -1/-1", scores(settings, Difficulty.hard));
    }

    @Test
    public void scoresGroupDigitsWithTheLocaleSeparator() {
        final Locale locale = Locale.getDefault();
        // The screen is built after this change, and the test expects the German grouping
        // character '.'.
        Locale.setDefault(Locale.GERMANY);
        try {
            final BlockMadnessGame game = FrameDriver.launch().game();
            final char separator = new GameScreen(game, Difficulty.easy).groupingSeparator;
            assertEquals('.', separator);
            final StringBuilder text = new StringBuilder();
            for (final int value : new int[] {0, 999, 1000, 1000001, 50000000, -1234}) {
                ScoreFormatter.appendFormatted(text, value, separator);
                text.append(' ');
            }
            // Digits are grouped by threes from the right; values under 1000 get no separator, and
            // a negative number keeps its sign in front.
            assertEquals("0 999 1.000 1.000.001 50.000.000 -1.234 ", text.toString());
        } finally {
            // Restores the default so that later tests see the original locale.
            Locale.setDefault(locale);
        }
    }

    private static boolean matches(final BlockSelectionListener listener, final String name) {
        final Actor actor = new Actor();
        actor.setName(name);
        // A bare Actor with only a name is enough for the private matchesSelection, which is
        // called by reflection.
        return ReflectionHelpers.callInstanceMethod(listener, "matchesSelection", ClassParameter.from(Actor.class, actor));
    }

    private static BlockSelectionListener pressed(final GameScreen screen, final String name) {
        final BlockImage block = new BlockImage(screen, null, 1);
        block.setName(name);
        final BlockSelectionListener listener = new BlockSelectionListener(screen, null, block);
        // The press takes a null event and zero coordinates; the matches below are checked against
        // the pressed block's name.
        listener.touchDown(null, 0, 0, 0, 0);
        return listener;
    }

    @Test
    public void fibonacciTableCapsAndChainsMatchTheNameOrARainbowOfTheShape() {
        final GameScreen screen = new GameScreen(FrameDriver.launch().game(), Difficulty.easy);
        final BlockSelectionListener red = pressed(screen, "Red:Square");
        final int[] expected = {1, 1, 2, 3, 5, 39088169, 50000000, 50000000, 50000000};
        // Indexes -1 and 0 both give 1, 36 gives 39088169, and from 37 up the value stays at the
        // cap of 50000000.
        final int[] index = {-1, 0, 1, 2, 3, 36, 37, 90, 500};
        for (int i = 0; i < index.length; i++) {
            final int fib = ReflectionHelpers.callInstanceMethod(red, "fibonacci", ClassParameter.from(int.class, index[i]));
            assertEquals(expected[i], fib);
        }

        assertTrue(matches(red, "Red:Square"));
        // A '*' colour is a rainbow, which matches a block of the same shape.
        assertTrue(matches(red, "*:Square"));
        assertFalse(matches(red, "Blue:Square"));
        assertFalse(matches(red, "Red:Circle"));
        assertFalse(matches(red, "*:Circle"));
        assertFalse(matches(red, "Jewel:Jewel"));
        // A name with no colon matches nothing.
        assertFalse(matches(red, "Bomb"));
        final BlockSelectionListener jewel = pressed(screen, "Jewel:Jewel");
        assertTrue(matches(jewel, "Jewel:Jewel"));
        // A rainbow does not join a Jewel chain.
        assertFalse(matches(jewel, "*:Square"));
        // a rainbow block starts no chain
        pressed(screen, "*:Square");
        assertTrue(screen.blocks.isEmpty());
    }
}
