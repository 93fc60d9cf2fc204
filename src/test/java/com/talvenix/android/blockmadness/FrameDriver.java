package com.talvenix.android.blockmadness;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
        frame(FRAME_MILLIS);
    }

    /** Draws one frame that advances the game's clock by the given time; real time passes one frame time. */
    void frame(final long clockMillis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(clockMillis));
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

    /** Sends one touch event, in screen pixels (y down), to the game view; the stage sees it next frame. */
    void touch(final int action, final float x, final float y) {
        final long now = android.os.SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.adLayout.getChildAt(0).dispatchTouchEvent(event);
        event.recycle();
        frame();
    }

    /** The centre of an actor in screen pixels. */
    Vector2 screenCentre(final Actor actor) {
        final Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        return actor.getStage().stageToScreenCoordinates(point);
    }

    /** Touches an actor's centre and lets go. */
    void tap(final Actor actor) {
        final Vector2 point = screenCentre(actor);
        touch(MotionEvent.ACTION_DOWN, point.x, point.y);
        touch(MotionEvent.ACTION_UP, point.x, point.y);
    }

    /** Presses and releases a key (KeyEvent code) on the game view. */
    void key(final int keyCode) {
        final View view = activity.adLayout.getChildAt(0);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }

    /**
     * Pauses the activity. libGDX waits in onPause until the render thread has seen the pause, so
     * a second thread draws that frame, as the GL thread does on a device.
     */
    void pauseActivity() throws InterruptedException {
        final Thread renderer = new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (final InterruptedException e) {
                return;
            }
            graphics.onDrawFrame(gl);
        });
        renderer.start();
        controller.pause();
        renderer.join();
    }

    /** The first actor on the current stage that is a label (or text button) showing the text. */
    Actor withText(final String text) {
        return find(((BaseScreen) screen()).stage.getRoot(), text);
    }

    private static Actor find(final Actor actor, final String text) {
        if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) {
            return actor;
        }
        if (actor instanceof Group) {
            for (final Actor child : ((Group) actor).getChildren()) {
                final Actor found = find(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs an action that is expected to end the app, and returns the status it passed to
     * System.exit, or null when it did not exit. The exit is refused, so the test goes on.
     */
    @SuppressWarnings("removal")
    static Integer exitStatus(final Runnable action) {
        final Integer[] status = {null};
        final SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(final java.security.Permission permission) {
            }

            @Override
            public void checkExit(final int code) {
                status[0] = code;
                throw new SecurityException("exit intercepted");
            }
        });
        try {
            action.run();
        } catch (final RuntimeException e) {
            // The app's exit, refused; scene2d wraps one thrown in a button's listener.
            if (!(e instanceof SecurityException || e.getCause() instanceof SecurityException)) {
                throw e;
            }
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }

    /** Draws frames until a screen of the given kind shows with its fade ended; returns whether it did. */
    boolean runUntilShown(final Class<? extends Screen> type, final float maxSeconds) {
        return runUntil(() -> type.isInstance(screen()) && game().transition == null, maxSeconds);
    }

    /** Sets the device's active network; null is none. */
    static void setNetwork(final NetworkInfo info) {
        final Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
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
