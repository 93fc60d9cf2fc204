/*
 * Plays games from the menu card through FrameDriver. MathUtils.random is seeded right after the
 * game screen appears, so the first fill is repeatable; the tests then find blocks on the stage
 * and drag a finger along them. path and extend search depth first for a chain of touching blocks
 * that passes a per-step test and a whole-path test. down, move and up keep the last point in
 * finger, so up releases where the drag ended. Effects are counted from the SoundPool shadow and
 * tones from ShadowRecordingAudioTrack's sample counter, which tests reset before the moves they
 * check.
 */
package com.talvenix.android.blockmadness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.media.SoundPool;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Gameplay, played from the menu: spawning, chains, dropped chains, bombs and jewel bonus mode.
 * Seeds for MathUtils.random (the device's randomness) pick first fills with the needed blocks;
 * the physics still places them anew on each run, so chains are searched on the field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class PlayTest {
    /** Samples of a block's tone (0.15 s) and of a dropped chain's tone (0.3 s) at 22050 Hz. */
    private static final int TONE = 3307;
    private static final int LOW_TONE = 6615;
    /**
     * A next block with this name joins a chain of any kind, as joins shows.
     */
    private static final String RAINBOW = "*:Square";

    private FrameDriver driver;
    private GameScreen game;
    /**
     * Last point sent by down or move; up releases there, so each gesture must begin with down.
     */
    private Vector2 finger;

    /** Taps the difficulty card's picture on the menu; seeds the random numbers before the first block. */
    private void play(final Difficulty difficulty, final long seed) {
        driver = FrameDriver.launch();
        assertTrue(driver.runUntilShown(MenuScreen.class, 10));
        // Cards are found in stage order and indexed by difficulty.ordinal(), so the enum order
        // must match the card order.
        driver.tap(actors(((BaseScreen) driver.screen()).stage.getRoot(), MenuScreen.MenuImageButton.class).get(difficulty.ordinal()));
        assertTrue(driver.runUntil(() -> driver.screen() instanceof GameScreen, 3));
        // Seeded before the next frame, so the first block draws from the seeded sequence; each
        // test's seed is picked for the fill it makes.
        MathUtils.random.setSeed(seed);
        game = (GameScreen) driver.screen();
        assertEquals(difficulty, game.difficulty);
    }

    /** Waits for the whole first fill and lets it settle. */
    private void settle() {
        assertTrue(driver.runUntil(() -> game.started, 15));
        driver.run(1.5f);
    }

    private static <T extends Actor> List<T> actors(final Actor actor, final Class<T> type) {
        final List<T> found = new ArrayList<T>();
        // A match that is also a group is still searched inside, unlike MenuTest's cards.
        if (type.isInstance(actor)) {
            found.add(type.cast(actor));
        }
        if (actor instanceof Group) {
            for (final Actor child : ((Group) actor).getChildren()) {
                found.addAll(actors(child, type));
            }
        }
        return found;
    }

    /** The blocks on the field (removed ones lose their name at once). */
    private List<BlockImage> blocks() {
        final List<BlockImage> blocks = actors(game.stage.getRoot(), BlockImage.class);
        blocks.removeIf(block -> block.getName() == null);
        return blocks;
    }

    private List<BlockImage> named(final String name) {
        final List<BlockImage> blocks = blocks();
        blocks.removeIf(block -> !name.equals(block.getName()));
        return blocks;
    }

    private static float distance(final Actor a, final Actor b) {
        // Distance between the two actors' origin points, in stage units.
        return Vector2.dst(a.getX() + a.getOriginX(), a.getY() + a.getOriginY(), b.getX() + b.getOriginX(), b.getY() + b.getOriginY());
    }

    private static boolean joins(final BlockImage first, final BlockImage next) {
        // The first block's name sets the kind. A rainbow next block joins anything, and path
        // never starts on a rainbow, so the rainbow name is never the first name.
        return first.getName().equals(next.getName()) || RAINBOW.equals(next.getName());
    }

    /**
     * A path of touching blocks (centres within 1.45 widths) from a plain colour block, each next
     * block accepted by step(first, next), the whole path by whole.
     */
    private List<BlockImage> path(final int length, final BiPredicate<BlockImage, BlockImage> step, final Predicate<List<BlockImage>> whole) {
        final List<BlockImage> blocks = blocks();
        for (final BlockImage start : blocks) {
            // Only a capital letter, lower-case letters and ':Square' pass, which leaves out
            // '*:Square', 'Bomb' and 'Jewel:Jewel'.
            if (start.getName().matches("[A-Z][a-z]+:Square")) {
                final List<BlockImage> path = new ArrayList<BlockImage>(List.of(start));
                if (extend(path, blocks, length, step, whole)) {
                    return path;
                }
            }
        }
        // fail throws, so the null return is never reached.
        fail("no such path on the field");
        return null;
    }

    private boolean extend(final List<BlockImage> path, final List<BlockImage> blocks, final int length,
            final BiPredicate<BlockImage, BlockImage> step, final Predicate<List<BlockImage>> whole) {
        // A full-length path counts only if whole accepts it; otherwise the caller backtracks.
        if (path.size() == length) {
            return whole.test(path);
        }
        for (final BlockImage next : blocks) {
            // Within 1.45 block widths of the last block: enough for a diagonal neighbour at about
            // 1.41, not enough for a block two places away at 2.
            if (!path.contains(next) && distance(path.get(path.size() - 1), next) < 1.45f * game.blockSize
                    && step.test(path.get(0), next)) {
                path.add(next);
                if (extend(path, blocks, length, step, whole)) {
                    return true;
                }
                // Undoes this step, so path holds only the current branch before the next
                // candidate is tried.
                path.remove(path.size() - 1);
            }
        }
        return false;
    }

    private static int product(final List<BlockImage> blocks) {
        int multiplier = 1;
        for (final BlockImage block : blocks) {
            multiplier *= block.getMultiplier();
        }
        return multiplier;
    }

    /**
     * Fibonacci numbers starting 1, 2: fib(0) = 1, fib(1) = 2, fib(2) = 3, fib(3) = 5. Scores are
     * checked against fib(blocks - 3), e.g. 2 for four blocks.
     */
    private static int fib(final int index) {
        int a = 1;
        int b = 2;
        for (int i = 0; i < index; i++) {
            b += a;
            a = b - a;
        }
        return a;
    }

    private void down(final Actor block) {
        finger = driver.screenCentre(block);
        driver.touch(MotionEvent.ACTION_DOWN, finger.x, finger.y);
    }

    private void move(final Vector2 point) {
        finger = point;
        driver.touch(MotionEvent.ACTION_MOVE, point.x, point.y);
    }

    private void up() {
        driver.touch(MotionEvent.ACTION_UP, finger.x, finger.y);
    }

    private void drag(final List<BlockImage> path) {
        down(path.get(0));
        for (final BlockImage block : path.subList(1, path.size())) {
            move(driver.screenCentre(block));
        }
        up();
    }

    /** Sound effects played so far (the sound pool tells no effects apart). */
    private static int plays() {
        // Reads the SoundPool behind Gdx.audio by field name, then the shadow's list of played
        // sounds.
        final SoundPool pool = ReflectionHelpers.getField(Gdx.audio, "soundPool");
        return ((List<?>) ReflectionHelpers.getField(shadowOf(pool), "playedSounds")).size();
    }

    /** Waits for the tone writer, then checks the samples written since the counter was reset. */
    private static void assertTones(final int samples) throws InterruptedException {
        // Polls every 20 ms, up to 150 times (3 s), until enough samples are written. It then
        // waits 100 ms more, so any extra samples would break the exact comparison.
        for (int n = 0; n < 150 && ShadowRecordingAudioTrack.samplesWritten.get() < samples; n++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        assertEquals(samples, ShadowRecordingAudioTrack.samplesWritten.get());
    }

    /** Draws frames of 0.1 s of game time until the condition holds. */
    private boolean runGameClock(final BooleanSupplier condition, final float maxSeconds) {
        // maxSeconds * 10 frames of 100 ms each, e.g. 200 frames for 20 s.
        for (int n = 0; n < maxSeconds * 10 && !condition.getAsBoolean(); n++) {
            driver.frame(100);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void newGameFillsThreeQuartersOfTheGridWithOneStartSoundThenStarts() {
        play(Difficulty.easy, 1);
        final boolean[] startedEarly = {false};
        assertTrue(driver.runUntil(() -> {
            // Records whether started was ever seen with fewer than 91 bodies, i.e. before the
            // fill was complete.
            startedEarly[0] |= game.started && game.activeBodies.size() < 91;
            return game.started;
        }, 15));
        assertFalse(startedEarly[0]);
        assertEquals(91, game.activeBodies.size());
        driver.run(1f);
        // One second later nothing has been added or lost: 91 bodies, 91 named blocks, and a
        // single sound.
        assertEquals(91, game.activeBodies.size());
        assertEquals(91, blocks().size());
        assertEquals(1, plays());
    }

    @Test
    public void chainWithRainbowScoresAddsTimeClearsAndRefills() throws InterruptedException {
        play(Difficulty.easy, 48); // three rainbow blocks in the first fill
        settle();
        // This seed's fill holds three SpriteImage actors.
        assertEquals(3, actors(game.stage.getRoot(), SpriteImage.class).size());
        // Four touching blocks, each the first's kind or rainbow, with at least one rainbow among
        // them.
        final List<BlockImage> chain = path(4, PlayTest::joins, p -> p.stream().anyMatch(b -> RAINBOW.equals(b.getName())));
        final int multiplier = product(chain);
        final int plays = plays();
        ShadowRecordingAudioTrack.samplesWritten.set(0);
        drag(chain);
        // One tone per block: 4 * 3307 samples.
        assertTones(4 * TONE);
        // fib(4 - 3) = 2, at bonus level 1
        assertEquals(2 * multiplier, game.score);
        // Easy's limit of 240 grows by the multiplier capped at 10, e.g. a multiplier of 3 gives
        // 243.
        assertEquals(240 + Math.min(multiplier, 10), game.timeLimit);
        assertEquals(4, game.cleared);
        assertTrue(game.blocks.isEmpty());
        for (final BlockImage block : chain) {
            assertNull(block.getName());
        }
        // Names clear at once but bodies go over the next frames; then 91 - 4 = 87 bodies,
        // refilled to 91 within 3 s.
        assertTrue(driver.runUntil(() -> chain.stream().allMatch(b -> b.getBody() == null), 0.1f));
        assertEquals(87, game.activeBodies.size());
        assertTrue(driver.runUntil(() -> game.activeBodies.size() == 91, 3));
        assertEquals(plays + 4, plays());
    }

    @Test
    public void shortChainOnlyClearsAndDroppedChainsShakeTheFieldOnHard() throws InterruptedException {
        play(Difficulty.hard, 1);
        settle();
        // Hard's fill is 61 bodies, with four SpriteImage actors.
        assertEquals(61, game.activeBodies.size());
        assertEquals(4, actors(game.stage.getRoot(), SpriteImage.class).size());
        ShadowRecordingAudioTrack.samplesWritten.set(0);
        final int plays = plays();

        // Three same-named blocks: dragging them scores nothing and removes nothing, and all three
        // keep their names.
        final List<BlockImage> three = path(3, (a, b) -> a.getName().equals(b.getName()), p -> true);
        drag(three);
        assertTones(3 * TONE);
        assertTrue(game.blocks.isEmpty());
        assertEquals(0, game.score);
        assertEquals(3, three.stream().filter(b -> b.getName() != null).count());

        // onto a block of another name
        final List<BlockImage> pair = path(2, (a, b) -> !joins(a, b), p -> true);
        down(pair.get(0));
        move(driver.screenCentre(pair.get(1)));
        // Moving onto a block that does not join drops the chain before the finger lifts.
        assertTrue(game.blocks.isEmpty());
        up();
        // off the field, above it
        down(three.get(0));
        // A point at mid-width, 10 units above outOfBounds, converted from stage to screen
        // coordinates.
        move(game.stage.stageToScreenCoordinates(new Vector2(game.stage.getWidth() / 2, game.outOfBounds.getTop() + 10)));
        assertTrue(game.blocks.isEmpty());
        up();
        // back onto an earlier block; staying on the last one keeps the chain
        down(three.get(0));
        move(driver.screenCentre(three.get(1)));
        // The repeated move onto the same block leaves the chain at 2.
        move(driver.screenCentre(three.get(1)));
        assertEquals(2, game.blocks.size());
        move(driver.screenCentre(three.get(0)));
        assertTrue(game.blocks.isEmpty());
        up();

        // Tones: 3 for the short chain, plus 1 for each of the three presses and 1 for the move
        // onto three.get(1), giving 7; each of the three dropped chains adds one low tone. Three
        // effect plays are added over the sequence.
        assertTones(7 * TONE + 3 * LOW_TONE);
        assertEquals(plays + 3, plays());
        assertEquals(0, game.score);
        // Still 61 bodies: no block was removed.
        assertEquals(61, game.activeBodies.size());
    }

    @Test
    public void tappedBombRemovesAndScoresBlocksWithinTwoWidths() {
        play(Difficulty.medium, 5); // one bomb in the first fill
        settle();
        // Medium's fill is 75 bodies.
        assertEquals(75, game.activeBodies.size());
        final BlockImage bomb = named("Bomb").get(0);
        final Map<BlockImage, Float> widths = new HashMap<BlockImage, Float>();
        for (final BlockImage block : blocks()) {
            // Each block's distance from the bomb in block widths, measured before the tap removes
            // anything.
            widths.put(block, distance(bomb, block) / game.blockSize);
        }
        widths.remove(bomb);
        final int plays = plays();
        driver.tap(bomb);
        assertEquals(plays + 1, plays());
        assertTrue(driver.runUntil(() -> bomb.getBody() == null, 2));
        int hit = 0;
        for (final Map.Entry<BlockImage, Float> entry : widths.entrySet()) {
            final boolean removed = entry.getKey().getName() == null;
            hit += removed ? 1 : 0;
            // touching blocks are hit, nothing past two widths (and half a diagonal)
            assertTrue(removed || entry.getValue() > 1.2f);
            assertTrue(!removed || entry.getValue() < 2.75f);
        }
        assertTrue(hit >= 3);
        assertEquals(hit, game.cleared);
        // With hit = 5: fib(2) = 3 points and a limit of 180 + 2 = 182.
        assertEquals(fib(hit - 3), game.score);
        assertEquals(180 + hit - 3, game.timeLimit);
    }

    @Test
    public void jewelChainUnlocksAchievementAndRunsBonusMode() throws InterruptedException {
        final PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Play services are installed so that gameHelper exists and records the achievement.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        play(Difficulty.easy, 50); // four jewels in the first fill
        settle();
        final List<BlockImage> jewels = named("Jewel:Jewel");
        assertEquals(4, jewels.size());
        final int plays = plays();
        // The jewels lie apart: the finger sweeps from one to the next.
        drag(jewels.subList(0, 3));
        final float start = game.elapsed;
        // fib(0) x level 1 x three jewels worth 10 each
        assertEquals(1000, game.score);
        assertEquals(plays + 1, plays());
        assertTrue(driver.activity.gameHelper.b().achievements.contains("CgkIx7yM4s0KEAIQAw"));
        // Three jewels set bonus level 3 for 15 s, as the banner text shows.
        assertEquals(3, game.bonusLevel);
        final Music music = game.bonusMusic;
        assertTrue(music.isPlaying());
        final Actor banner = driver.withText("Bonus x3: 15 s");
        final Actor starburst = ReflectionHelpers.getField(game, "starburst");
        assertNotNull(banner);
        assertSame(game.stage, starburst.getStage());

        // Pressing the fourth jewel during bonus mode starts no chain.
        down(jewels.get(3));
        assertTrue(game.blocks.isEmpty());
        up();

        driver.run(1f);
        final List<BlockImage> chain = path(4, (a, b) -> a.getName().equals(b.getName()), p -> true);
        // Expected gain: fib(1) = 2, times bonus level 3, times the chain's multipliers, e.g. 6
        // when all multipliers are 1.
        final int score = game.score + 2 * 3 * product(chain);
        drag(chain);
        assertEquals(score, game.score);

        assertTrue(runGameClock(() -> !game.isBonusMode(), 20));
        // Bonus mode lasts 15 s of game time, within 0.2 s; its music then stops and is dropped.
        assertEquals(15f, game.elapsed - start, 0.2f);
        assertFalse(music.isPlaying());
        assertNull(game.bonusMusic);
        // The banner and starburst leave the stage within 3 s of game time after bonus mode ends.
        assertTrue(runGameClock(() -> banner.getStage() == null && starburst.getStage() == null, 3));
    }
}
