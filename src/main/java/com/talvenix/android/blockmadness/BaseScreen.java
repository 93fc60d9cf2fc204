/*
 * Provides the common base for the game's screens: a scene2d Stage drawn with the game's shared
 * SpriteBatch, plus input and error-dialog handling. show() routes input through a multiplexer
 * that gives a key and touch handler the first look before the stage. It can also schedule
 * periodic checks through AssetCache that open a modal dialog when the network is missing or an ad
 * blocker is detected. The errorDialog field is the state shared by both checks and both dialogs:
 * while it is set, no further error dialog opens. hide() cancels the checks and disposes the stage
 * and its Disposable top-level actors. Subclasses choose the viewport and turn on the checks by
 * overriding the boolean hooks.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.talvenix.android.ui.BaseDialog;
import com.talvenix.android.util.AssetCache;
import com.talvenix.android.util.ScheduledTask;

public class BaseScreen implements Screen {

    /**
     * Built with the game's batch, so the Stage does not own that batch, and disposing the stage
     * leaves it usable by other screens.
     */
    protected final Stage stage;
    public final BlockMadnessGame game;
    private final Texture texture;
    final Image cursorImage;
    private final InputMultiplexer inputMultiplexer = new InputMultiplexer();
    /**
     * The error dialog tracked now. While it is non-null, isDialogShowing() is true and both
     * checks refuse to open another dialog.
     */
    Dialog errorDialog = null;
    private Table rootTable;
    ScheduledTask adblockTask;
    private ScheduledTask networkTask;

    public BaseScreen(final BlockMadnessGame game) {
        this.game = game;

        // Both hooks return true by default, so ScreenViewport (one world unit per pixel) is used
        // unless a subclass overrides useScreenViewport(). useExtendViewport() only matters in
        // that case: it picks between a 480x800 world that grows to keep the aspect ratio and one
        // that stretches to fill the window.
        if (useScreenViewport()) {
            this.stage = new Stage(new ScreenViewport(), getBatch());
        } else {
            if (useExtendViewport()) {
                this.stage = new Stage(new ExtendViewport(480, 800), getBatch());
            } else {
                this.stage = new Stage(new StretchViewport(480, 800), getBatch());
            }
        }

        this.texture = null;
        this.cursorImage = null;
    }

    /**
     * Wrapping needs a fixed width, which callers supply through the content table defaults.
     */
    private Label createMessageLabel(final String message) {
        final Label text = new Label(message, getSkin());
        text.setWrap(true);
        return text;
    }

    private void showNetworkError() {
        if (isDialogShowing() || game.isNetworkAvailable()) {
            return;
        }

        final Dialog alert = new BaseDialog(getString("dialog_network"), getSkin()) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // Passes 1.0 in place of parentAlpha, so the dialog stays fully opaque even while
                // its parent is faded.
                super.draw(batch, 1.0f);
            }

            @Override
            public void hide() {
                // Cleared on close so the periodic check can raise the dialog again, unless a
                // newer dialog (shown by RETRY) is the one tracked now.
                if (errorDialog == this) {
                    errorDialog = null;
                }
                super.hide();
            }

            @Override
            protected void result(final Object object) {
                // Clearing first is needed because showNetworkError() returns at once while a
                // dialog is tracked. If the network is back by now, no new dialog appears and the
                // periodic check takes over again.
                if ("RETRY".equals(object)) {
                    errorDialog = null;
                    showNetworkError();
                } else if ("ABORT".equals(object)) {
                    BaseScreen.this.game.logEvent("Abort: No network detected");
                    BaseScreen.this.game.exitGame();
                }
            }
        };
        alert.button(getString("error_retry"), "RETRY");
        alert.button(getString("error_quit"), "ABORT");
        final Table content = alert.getContentTable();
        content.padLeft(6).padRight(6);
        // Width is 80% of the stage width; under the default ScreenViewport a 1080-pixel-wide
        // stage gives 864.
        content.defaults().left().width(stage.getWidth() * 0.8f);
        content.add(createMessageLabel(getString("message_network")));
        // Tracked before showing, so isDialogShowing() already reports true while this dialog is
        // on screen.
        errorDialog = alert;
        // Sized to its content before show() centres it on the stage.
        alert.pack();
        alert.show(stage);
    }

    /**
     * Like the network dialog, but it opens only when an ad blocker is reported, and it offers
     * just the ABORT button.
     */
    private void showAdblockerError() {
        if (isDialogShowing() || !game.isAdblockerDetected()) {
            return;
        }

        final Dialog alert = new BaseDialog(getString("dialog_adblocker"), getSkin()) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                super.draw(batch, 1.0f);
            }

            @Override
            public void hide() {
                // Cleared unconditionally: unlike the network dialog, nothing here creates a
                // replacement before this one hides.
                errorDialog = null;
                super.hide();
            }

            @Override
            protected void result(final Object object) {
                if ("ABORT".equals(object)) {
                    BaseScreen.this.game.logEvent("Abort: Adblocker detected");
                    BaseScreen.this.game.exitGame();
                }
            }
        };
        alert.button(getString("error_quit"), "ABORT");
        final Table content = alert.getContentTable();
        content.padLeft(6).padRight(6);
        content.defaults().left().width(stage.getWidth() * 0.8f);
        content.add(createMessageLabel(getString("message_adblock")));
        errorDialog = alert;
        alert.pack();
        alert.show(stage);
    }

    protected BitmapFont getFont(final int size) {
        return game.getFont(size);
    }

    protected String getAtlasPath() {
        return "gfx-packed/pack.atlas";
    }

    public String getString(final String name) {
        return game.getString(name);
    }

    protected boolean useScreenViewport() {
        return true;
    }

    protected boolean useExtendViewport() {
        return true;
    }

    protected boolean isNetworkCheckEnabled() {
        return false;
    }

    @Override
    public void dispose() {
        // Walks only the stage's direct children, so a Disposable nested inside a table is not
        // reached here.
        final Array<Actor> actors = stage.getActors();
        for (int n = 0; n < actors.size; n++) {
            final Actor actor = actors.get(n);
            if (actor instanceof Disposable) {
                ((Disposable) actor).dispose();
            }
        }

        this.stage.dispose();
    }

    protected boolean isAdblockCheckEnabled() {
        return false;
    }

    public TextureAtlas getAtlas() {
        return game.getAtlas(getAtlasPath());
    }

    /**
     * Created lazily and added to the stage once; fill-parent makes it track the stage size on
     * every resize.
     */
    protected Table getRootTable() {
        if (rootTable == null) {
            rootTable = new Table(getSkin());
            rootTable.setFillParent(true);
            stage.addActor(rootTable);
        }

        return rootTable;
    }

    public SpriteBatch getBatch() {
        return game.getBatch();
    }

    /**
     * Cancels both checks so they stop raising dialogs for a screen that is leaving, then disposes
     * the stage through dispose().
     */
    @Override
    public void hide() {
        if (adblockTask != null) {
            adblockTask.cancel();
            adblockTask = null;
        }

        if (networkTask != null) {
            networkTask.cancel();
            networkTask = null;
        }

        if (texture != null) {
            texture.dispose();
        }

        dispose();
    }

    protected Skin getSkin() {
        return game.getSkin();
    }

    protected boolean isDialogShowing() {
        return errorDialog != null;
    }

    @Override
    public void pause() {
    }

    /**
     * act() runs before the clear and draw, so actions apply this frame's delta before anything is
     * drawn.
     */
    @Override
    public void render(final float delta) {
        stage.act(delta);
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
    }

    /**
     * The true argument centres the camera, putting world (0,0) at the bottom-left of the window.
     */
    @Override
    public void resize(final int width, final int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        // Added before the stage, so this handler sees keys first and consumes back and escape.
        // Its touch handlers return false, so touches still reach the stage.
        inputMultiplexer.addProcessor(new InputAdapter() {
            private final int offsetX = 53;
            private final int offsetY = 206;

            @Override
            public boolean keyDown(final int keycode) {
                // back (4) or escape (131)
                if (keycode == Input.Keys.BACK || keycode == 131) {
                    // The action depends on the screen in front. A menu that does not consume the
                    // key exits the game. A tracked error dialog or the splash screen also exits.
                    // A game screen gets onBack(). Any other screen returns to a new MenuScreen
                    // through the game's fading setScreen().
                    final Screen screen = BaseScreen.this.game.getScreen();
                    if (screen instanceof MenuScreen) {
                        final MenuScreen menuScreen = (MenuScreen) screen;
                        if (!menuScreen.handleBackKey()) {
                            BaseScreen.this.game.exitGame();
                        }
                    } else if (isDialogShowing() || screen instanceof SplashScreen) {
                        BaseScreen.this.game.exitGame();
                    } else if (screen instanceof GameScreen) {
                        final GameScreen gameScreen = (GameScreen) screen;
                        gameScreen.onBack();
                    } else {
                        BaseScreen.this.game.setScreen(new MenuScreen(BaseScreen.this.game));
                    }

                    return true;
                } else if (keycode == 149 && Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    return true;
                }

                return super.keyDown(keycode);
            }

            @Override
            public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
                if (cursorImage != null) {
                    // Moved to the front so actors added later do not draw over it.
                    cursorImage.toFront();
                    // Flips y-down touch coordinates to y-up, which match stage coordinates under
                    // the default ScreenViewport, then applies the fixed offsets. With a height of
                    // 800, a touch at (100, 300) places the image at (47, 294).
                    cursorImage.setPosition(screenX - offsetX, Gdx.graphics.getHeight() - screenY - offsetY);
                    cursorImage.setVisible(true);
                }
                // Returning false lets the multiplexer pass the touch on to the stage.
                return false;
            }

            @Override
            public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
                if (cursorImage != null) {
                    cursorImage.setPosition(screenX - offsetX, Gdx.graphics.getHeight() - screenY - offsetY);
                }
                return false;
            }

            @Override
            public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
                if (cursorImage != null) {
                    cursorImage.setVisible(false);
                }
                return false;
            }
        });

        inputMultiplexer.addProcessor(stage);
        // Keeps Android from handling back itself, so keyDown decides what back does.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setInputProcessor(inputMultiplexer);

        // The null check keeps a second show() without an intervening hide() from scheduling a
        // duplicate task.
        if (isNetworkCheckEnabled() && networkTask == null) {
            networkTask = new ScheduledTask() {
                @Override
                public void run() {
                    // Checks the tracked dialog itself so an open adblock dialog is not stacked
                    // under a network one.
                    if (errorDialog == null && !game.isNetworkAvailable()) {
                        Gdx.app.debug("BlockMadness", "Notifying network not available");
                        showNetworkError();
                    }
                }
            };

            AssetCache.schedule(networkTask, 5.0f, 30.0f);
        }

        if (isAdblockCheckEnabled() && adblockTask == null) {
            adblockTask = new ScheduledTask() {
                @Override
                public void run() {
                    // Returns without cancelling, so later runs try again. The task stops after
                    // its first run in which the network is up and no dialog is tracked, whether
                    // or not a blocker is found.
                    if (errorDialog != null || !game.isNetworkAvailable()) {
                        return;
                    }

                    if (game.isAdblockerDetected()) {
                        Gdx.app.debug("BlockMadness", "Notifying adblocker status");
                        showAdblockerError();
                    }

                    // Cleared before cancelling, so hide() finds nothing to cancel and a later
                    // show() can schedule a fresh check.
                    adblockTask = null;
                    cancel();
                }
            };

            AssetCache.schedule(adblockTask, 17.0f, 30.0f);
        }
    }
}
