package com.talvenix.android.blockmadness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.talvenix.android.blockmadness.services.SoundEffect;
import com.talvenix.android.util.ObjectCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** The playing field's jobs: turning by fling, tilt and shake, and hard mode's timed bonus mode and turns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class FieldTest {
    /** Waits for the menu and taps the picture on the difficulty card with the title; returns once all blocks spawned. */
    static GameScreen startGame(final FrameDriver d, final String title) {
        assertTrue(d.runUntilShown(MenuScreen.class, 8));
        // The device's randomness: with seed 12 (and the twelve draws the fading menu and the game
        // screen's show make) hard mode's bonus and shake tasks both wait their shortest delay, 15 s.
        MathUtils.random.setSeed(12);
        d.tap(d.withText(title).getParent().getChildren().get(1));
        assertTrue(d.runUntil(() -> d.screen() instanceof GameScreen && ((GameScreen) d.screen()).started, 12));
        return (GameScreen) d.screen();
    }

    /** Draws frames of 0.1 s game time each (real time passes one frame time) until the condition holds. */
    static boolean playUntil(final FrameDriver d, final BooleanSupplier condition, final float gameSeconds) {
        for (int n = Math.round(gameSeconds * 10); n > 0 && !condition.getAsBoolean(); n--) {
            d.frame(100);
        }
        return condition.getAsBoolean();
    }

    /** Touches down at a stage point, moves by (dx, dy) in equal steps, one frame each, and lets go. */
    private static void fling(final FrameDriver d, final float x, final float y, final float dx, final float dy, final int steps) {
        final Stage stage = ((BaseScreen) d.screen()).stage;
        Vector2 point = stage.stageToScreenCoordinates(new Vector2(x, y));
        d.touch(MotionEvent.ACTION_DOWN, point.x, point.y);
        for (int n = 1; n <= steps; n++) {
            point = stage.stageToScreenCoordinates(new Vector2(x + dx * n / steps, y + dy * n / steps));
            d.touch(MotionEvent.ACTION_MOVE, point.x, point.y);
        }
        d.touch(MotionEvent.ACTION_UP, point.x, point.y);
    }

    /** How often the sound effect has played (libGDX keeps up to 8 stream ids per sound). */
    static int plays(final FrameDriver d, final SoundEffect effect) {
        final ObjectCache<SoundEffect, Sound> cache = ReflectionHelpers.getField(d.game().getAudio(), "cache");
        return ReflectionHelpers.<IntArray>getField(cache.get(effect), "streamIds").size;
    }

    private static void assertAngle(final float degrees, final GameScreen s) {
        assertEquals(degrees, s.outOfBounds.getRotation(), 3);
    }

    private static void accelerate(final ShadowSensorManager sensors, final Sensor sensor, final float x, final float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {x, 0, z}).build());
    }

    @Test
    public void flingTiltAndShakeTurnOrPushTheField() {
        final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        final ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        final FrameDriver d = FrameDriver.launch();
        final GameScreen s = startGame(d, "Medium");

        // A fast fling up beside the field's left edge turns it right (clockwise); a fling while it turns is ignored.
        fling(d, 10, 150, 0, 200, 2);
        assertTrue(s.isRotating());
        float start = s.elapsed;
        fling(d, 10, 250, 0, -150, 2);
        assertTrue(playUntil(d, () -> !s.isRotating(), 10));
        final float fast = s.elapsed - start;
        assertAngle(-90, s);
        // The same fling, slow, once the field stands turned: on to the right, and slower.
        fling(d, 10, 150, 0, 30, 10);
        start = s.elapsed;
        assertTrue(playUntil(d, () -> !s.isRotating(), 10));
        assertAngle(-180, s);
        assertTrue(s.elapsed - start > 2 * fast);

        // Tilting the left side down past half of gravity turns the field left once, until the device is level again.
        accelerate(sensors, accelerometer, 6, 7.8f);
        d.frame();
        assertTrue(s.isRotating());
        assertTrue(playUntil(d, () -> !s.isRotating(), 10));
        accelerate(sensors, accelerometer, 3, 9.3f);
        d.frame();
        accelerate(sensors, accelerometer, 6, 7.8f);
        d.frame();
        assertFalse(s.isRotating());
        assertAngle(-90, s);
        accelerate(sensors, accelerometer, 0, 9.8f);
        d.frame();
        accelerate(sensors, accelerometer, -6, 7.8f);
        d.frame();
        assertTrue(playUntil(d, () -> !s.isRotating(), 10));
        assertAngle(-180, s);
        assertEquals(4, plays(d, SoundEffect.ROTATE));

        // Shaking over 1.7 g pushes the field, and a shake tilted sideways does not turn it.
        accelerate(sensors, accelerometer, 0, 9.8f);
        d.frame();
        accelerate(sensors, accelerometer, 15, 15);
        d.frame();
        final Array<Joint> joints = new Array<Joint>();
        s.world.getJoints(joints);
        final Body field = joints.first().getBodyA();
        assertTrue(field.getLinearVelocity().len() > 10);
        assertFalse(s.isRotating());
        assertEquals(1, plays(d, SoundEffect.SHAKE));
    }

    @Test
    public void hardModeStartsBonusModeAndTurnsTheFieldOnItsTimers() {
        final FrameDriver d = FrameDriver.launch();
        assertTrue(d.runUntilShown(MenuScreen.class, 8));
        final long tapped = System.nanoTime();
        final GameScreen s = startGame(d, "Hard");
        assertFalse(s.isBonusMode());
        assertTrue(d.runUntil(s::isBonusMode, 35));
        assertTrue(System.nanoTime() - tapped > 14.5e9);
        assertEquals(2, s.bonusLevel);
        assertTrue(s.bonusMusic.isPlaying());
        assertTrue(d.stageTexts().stream().anyMatch(text -> text.startsWith("Bonus x2: ")));
        assertTrue(d.runUntil(() -> Math.abs(s.outOfBounds.getRotation()) > 45, 35));
        assertEquals(1, plays(d, SoundEffect.ROTATE));
    }
}
