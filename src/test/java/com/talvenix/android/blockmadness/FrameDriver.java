package com.talvenix.android.blockmadness;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * Host stand-in for the display's frame loop: it launches AndroidLauncher, accepts the EULA, hands
 * libGDX the GPU stand-in, sizes the surface once and then draws frames. Each frame advances
 * Robolectric's clock by the frame time and lets the same real time pass, since libGDX's Timer runs
 * on real time.
 */
final class FrameDriver {
    static final int FRAME_MILLIS = 16;

    final ActivityController<AndroidLauncher> controller;
    final AndroidLauncher activity;
    final AndroidGraphics graphics;
    private final GL10 gl;

    private FrameDriver(final ActivityController<AndroidLauncher> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.graphics = (AndroidGraphics) activity.getGraphics();
        final Object gpu = GpuStandIn.create();
        this.gl = (GL10) gpu;
        graphics.setGL20((GL20) gpu);
        Gdx.gl = Gdx.gl20 = (GL20) gpu;
        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        graphics.onSurfaceChanged(gl, metrics.widthPixels, metrics.heightPixels);
    }

    /** Launches the app with the EULA accepted and the surface ready; no frame is drawn yet. */
    static FrameDriver launch() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        final ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        final AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        if (eula != null && eula.isShowing()) {
            eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return new FrameDriver(controller);
    }

    void frame() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MILLIS));
        try {
            Thread.sleep(FRAME_MILLIS);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        graphics.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void run(final float seconds) {
        for (int n = Math.round(seconds * 1000 / FRAME_MILLIS); n > 0; n--) {
            frame();
        }
    }

    /** Draws frames until the condition holds or the time runs out; returns the condition. */
    boolean runUntil(final BooleanSupplier condition, final float maxSeconds) {
        for (int n = Math.round(maxSeconds * 1000 / FRAME_MILLIS); n > 0 && !condition.getAsBoolean(); n--) {
            frame();
        }
        return condition.getAsBoolean();
    }

    BlockMadnessGame game() {
        return (BlockMadnessGame) Gdx.app.getApplicationListener();
    }

    Screen screen() {
        return game().getScreen();
    }

    /** The texts of every label on the current screen's stage, in drawing order. */
    List<String> stageTexts() {
        final List<String> texts = new ArrayList<String>();
        collectTexts(((BaseScreen) screen()).stage.getRoot(), texts);
        return texts;
    }

    private static void collectTexts(final Actor actor, final List<String> texts) {
        if (actor instanceof Label) {
            texts.add(((Label) actor).getText().toString());
        } else if (actor instanceof Group) {
            for (final Actor child : ((Group) actor).getChildren()) {
                collectTexts(child, texts);
            }
        }
    }
}
