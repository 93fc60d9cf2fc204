/*
 * Builds and draws the main menu: a backdrop of random tile sprites scrolling down behind a
 * scene2d stage with three difficulty cards and a bottom row of high score, achievements and about
 * buttons. The constructor loads the tile sprites and fills rows of random tile indices. render
 * advances scrollOffset, recycles rows that have moved a full tile, draws the tiles and then the
 * stage. show lays out the widgets each time the screen appears. While a high score or about
 * dialog is open it is kept in activeDialog so handleBackKey can close it, and each dialog's hide
 * override clears it again.
 */
package com.talvenix.android.blockmadness;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.color;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvenix.android.ui.BaseDialog;
import com.talvenix.android.ui.ColorEnum;
import util.text.ScoreFormatter;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/** The main menu screen. */
public class MenuScreen extends BaseScreen {

    /**
     * Sprites that the values in tileRows index into; every tile is drawn at the size of sprite 0.
     */
    private final ArrayList<Sprite> tileSprites = new ArrayList<Sprite>();
    /**
     * Sprite count, 8 normally or 24 for Shapetopia; random tile indices range over 0 to tileCount
     * - 1.
     */
    private final int tileCount;
    private final float tileWidth;
    private final float tileHeight;

    /**
     * Rows of tile indices, bottom row first: row n is drawn at y = n * tileHeight - scrollOffset.
     * render reuses the arrays when it rotates rows instead of allocating new ones.
     */
    private final LinkedList<int[]> tileRows = new LinkedList<int[]>();
    /**
     * Pixels the rows have moved down since the last rotation; render keeps it at most tileHeight
     * after each frame.
     */
    private float scrollOffset = 0;

    /** Draws a highlight around the image while the button is pressed */
    class MenuImageButton extends ImageButton {
        /**
         * Pixels the highlight reaches past the image on each side.
         */
        private final int inset = 3;
        public MenuImageButton(Drawable imageUp) {
            super(imageUp);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The highlight is centred on the image, not on the button: a 100 x 80 button at x =
            // 10 with a 60 x 40 image gets a highlight at x = 10 + 20 - 3 = 27, width 66.
            super.draw(batch, parentAlpha);
            if (isPressed()) {
                Image i = getImage();
                highlightDrawable.draw(batch,
                    getX() + (getWidth() - i.getImageWidth())/2.0f - inset,
                    getY() + (getHeight() - i.getImageHeight())/2.0f - inset,
                    i.getImageWidth() + inset + inset,
                    i.getImageHeight() + inset + inset);
            }
        }
    }

    // The dialog currently shown on this screen, or null.  The dialog
    // resets this variable to null when it is hidden.
    Dialog activeDialog = null;

    /**
     * Nine-patch shared by every MenuImageButton on this screen for its pressed highlight.
     */
    final Drawable highlightDrawable;

    public MenuScreen(BlockMadnessGame game) {
        super(game);
        // The eight base colour tiles are used by both games; Shapetopia appends circle and
        // parallelogram sets, making 24.
        tileSprites.add(getAtlas().createSprite("blue"));
        tileSprites.add(getAtlas().createSprite("gray"));
        tileSprites.add(getAtlas().createSprite("green"));
        tileSprites.add(getAtlas().createSprite("orange"));
        tileSprites.add(getAtlas().createSprite("purple"));
        tileSprites.add(getAtlas().createSprite("red2"));
        tileSprites.add(getAtlas().createSprite("white"));
        tileSprites.add(getAtlas().createSprite("pink"));
        if (game.isShapetopia()) {
            tileSprites.add(getAtlas().createSprite("blue_circle"));
            tileSprites.add(getAtlas().createSprite("gray_circle"));
            tileSprites.add(getAtlas().createSprite("green_circle"));
            tileSprites.add(getAtlas().createSprite("orange_circle"));
            tileSprites.add(getAtlas().createSprite("purple_circle"));
            tileSprites.add(getAtlas().createSprite("red2_circle"));
            tileSprites.add(getAtlas().createSprite("white_circle"));
            tileSprites.add(getAtlas().createSprite("pink_circle"));
            // Mirror some of the parallelogram tiles horizontally
            tileSprites.add(flipSprite(getAtlas().createSprite("blue_parallelogram")));
            tileSprites.add(getAtlas().createSprite("gray_parallelogram"));
            tileSprites.add(flipSprite(getAtlas().createSprite("green_parallelogram")));
            tileSprites.add(getAtlas().createSprite("orange_parallelogram"));
            tileSprites.add(getAtlas().createSprite("purple_parallelogram"));
            tileSprites.add(getAtlas().createSprite("red2_parallelogram"));
            tileSprites.add(flipSprite(getAtlas().createSprite("white_parallelogram")));
            tileSprites.add(flipSprite(getAtlas().createSprite("pink_parallelogram")));
        }
        // Captured after all sprites are added, so it is 8 or 24.
        tileCount = tileSprites.size();
        // Tile size comes from the first sprite, and all tiles are scaled to it when drawn.
        tileWidth = tileSprites.get(0).getWidth();
        tileHeight = tileSprites.get(0).getHeight();
        highlightDrawable = new NinePatchDrawable(getAtlas().createPatch("button-hilight"));

        // Set up scrolling background with randomly selected tiles
        // One spare row covers the top edge while the rows scroll down by up to a tile height.
        int rowCount = (int)Math.ceil(stage.getHeight() / tileHeight) + 1;
        // A stage 480 wide with 64-pixel tiles gives ceil(7.5) = 8 columns, the last one partly
        // off screen; rowCount for an 800-high stage is ceil(12.5) + 1 = 14.
        int colCount = (int)Math.ceil(stage.getWidth() / tileWidth);
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            int[] tiles = new int[colCount];
            for (int colIndex = 0; colIndex < colCount; colIndex++) {
                // MathUtils.random(int) includes its bound, so this yields 0 to tileCount - 1, a
                // valid index into tileSprites.
                tiles[colIndex] = MathUtils.random(tileCount - 1);
            }
            tileRows.add(tiles);
        }
    }

    /**
     * Flips the given sprite in place and returns it, so it can be used inline in add.
     */
    private Sprite flipSprite(Sprite s) {
        s.flip(true, false);
        return s;
    }

    /**
     * White 15-point label; with rainbow set it cycles through five colours for 0.8 seconds each,
     * 4 seconds per loop, forever.
     */
    private Label createLabel(String text, boolean rainbow) {
        Label label = new Label(text, new Label.LabelStyle(getFont(15), Color.WHITE));
        if (rainbow) {
            label.addAction(forever(sequence(
                    color(Color.RED, 0.8f),
                    color(Color.ORANGE, 0.8f),
                    color(Color.YELLOW, 0.8f),
                    color(Color.GREEN, 0.8f),
                    color(ColorEnum.VIOLET.getColor(), 0.8f))));
        }
        return label;
    }

    /**
     * Looks up the localised scoreboard title for the difficulty; a value not in the switch gives
     * an empty string.
     */
    private String getScoreboardTitle(Difficulty difficulty) {
        String title = "";
        switch (difficulty) {
            case easy: title = getString("scoreboard_easy"); break;
            case medium: title = getString("scoreboard_medium"); break;
            case hard: title = getString("scoreboard_hard"); break;
        }
        return title;
    }

    /** Creates a table that contains the screen shot and description for a particular difficulty level */
    private Actor createDifficultyCard(final Difficulty difficulty) {
        // The card stacks the title, a clickable screenshot and the difficulty description in
        // three rows.
        Table card = new Table(getSkin());
        card.defaults().expand();
        card.add(new Label(getScoreboardTitle(difficulty), getSkin())).center().padTop(8).padBottom(8);
        card.row();
        String iconName = null;
        switch (difficulty) {
            case easy: iconName = "screenshot_easy"; break;
            case medium: iconName = "screenshot_medium"; break;
            case hard: iconName = "screenshot_hard"; break;
        }
        // If no screenshot name matched, the middle row stays empty and the card has no start
        // button.
        if (iconName != null) {
            ImageButton startButton = new MenuImageButton(new TextureRegionDrawable(getAtlas().createSprite(iconName)));
            startButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Starts a fresh GameScreen at this difficulty, then turns ads back on, since
                    // show hides them for the menu.
                    game.setScreen(new GameScreen(game, difficulty));
                    game.showAds();
                }
            });
            card.add(startButton).fill();
        }
        card.row();
        card.add(createMessageLabel(GameScreen.getDescription(game, difficulty))).padTop(8).padBottom(8);
        return card;
    }

    private Label createMessageLabel(String text) {
        return createLabel(text, false);
    }

    /** Creates a right justified description label */
    private Label createAlignedLabel(String text, boolean rainbow) {
        // Same style as createLabel but right aligned, used for the number columns in the high
        // score table.
        Label label = new Label(text, new Label.LabelStyle(getFont(15), Color.WHITE));
        label.setAlignment(Align.right);
        if (rainbow) {
            label.addAction(forever(sequence(
                    color(Color.RED, 0.8f),
                    color(Color.ORANGE, 0.8f),
                    color(Color.YELLOW, 0.8f),
                    color(Color.GREEN, 0.8f),
                    color(ColorEnum.VIOLET.getColor(), 0.8f))));
        }
        return label;
    }

    /**
     * 15-point right-aligned label without colour cycling.
     */
    final Label createRightLabel(String text) {
        return createAlignedLabel(text, false);
    }

    /**
     * 24-point white heading, used for scoreboard titles and about sections.
     */
    final Label createHeadingLabel(String text) {
        return new Label(text, new Label.LabelStyle(getFont(24), Color.WHITE));
    }

    /**
     * 32-point white title, used for the game name and the Box2D credit.
     */
    final Label createTitleLabel(String text) {
        return new Label(text, new Label.LabelStyle(getFont(32), Color.WHITE));
    }

    @Override
    protected String getAtlasPath() {
        return "gfx-menu-packed/pack.atlas";
    }

    @Override
    protected boolean useScreenViewport() {
        return false;
    }

    /** Hides the active dialog, if any, and returns whether a dialog was shown */
    public boolean handleBackKey() {
        boolean hidden = false;
        // activeDialog is non-null only between a dialog's show and its hide, so a second back
        // press after closing returns false.
        if (activeDialog != null) {
            activeDialog.hide();
            hidden = true;
        }
        return hidden;
    }

    @Override
    public void render(float delta) {
        // Scrolls at 150 pixels per second; at 60 fps that is about 2.5 pixels per frame.
        scrollOffset += delta * 150;
        // A loop rather than an if, so a long frame that moves more than one tile height rotates
        // several rows.
        while (scrollOffset > tileHeight) {
            // Rotate the tile rows and set new tiles for the last row
            int tiles[] = tileRows.removeFirst();
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = MathUtils.random(tileCount - 1);
            }
            tileRows.add(tiles);
            scrollOffset -= tileHeight;
        }
        // Actions such as the colour cycles advance here, before anything is drawn.
        stage.act(delta);

        // Fill background color with dark gray
        Gdx.gl.glClearColor(0.35f, 0.35f, 0.35f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        SpriteBatch batch = getBatch();
        batch.begin();
        // Resets the batch tint so tiles draw untinted and opaque whatever colour the batch last
        // held.
        batch.setColor(Color.WHITE);
        for (int rowIndex = 0; rowIndex < tileRows.size(); rowIndex++) {
            int[] tiles = tileRows.get(rowIndex);
            for (int colIndex = 0; colIndex < tiles.length; colIndex++) {
                batch.draw(tileSprites.get(tiles[colIndex]),
                        colIndex * tileWidth,
                        (rowIndex * tileHeight) - scrollOffset,
                        tileWidth,
                        tileHeight);
            }
        }
        batch.end();
        // The stage is drawn after the tiles so the menu widgets appear on top of the backdrop.
        stage.draw();
    }

    @Override
    public void show() {
        super.show();

        // Ads stay hidden while the menu is shown; starting a game shows them again.
        game.hideAds();
        game.logEvent("Show main menu");
        Table root = getRootTable();
        root.setBackground(new TextureRegionDrawable(getAtlas().createSprite("mainmenubg")));
        // Keeps the top 320 pixels of the root table clear of the level card, leaving that part of
        // the menu background visible.
        root.padTop(320);

        // Center level selection card
        Table levelCard = new Table(getSkin());
        // Draw the level selection card slightly transparent
        levelCard.setBackground(new NinePatchDrawable(getAtlas().createPatch("default-round")) {
            @Override
            public void draw (Batch batch, float x, float y, float width, float height) {
                // Keeps the batch's RGB and forces alpha to 0.8, so the card background lets the
                // tiles show through.
                Color c = batch.getColor();
                batch.setColor(c.r, c.g, c.b, 0.8f);
                super.draw(batch, x, y, width, height);
            }
        });
        // Row defaults apply to all three cards: each expands and fills, they share a uniform
        // width, and each has 2 pixels of side padding.
        levelCard.row().expand().fill().uniformX().padLeft(2).padRight(2);
        levelCard.add(createDifficultyCard(Difficulty.easy));
        levelCard.add(createDifficultyCard(Difficulty.medium));
        levelCard.add(createDifficultyCard(Difficulty.hard));
        // The card row takes all spare space above the button row.
        root.add(levelCard).top().fill().expand();
        root.row();

        // High score leader board, achievements and about buttons at the bottom of the screen
        Table buttons = new Table(getSkin()).bottom();
        // The style is built from the skin's default TextButtonStyle, giving this button its own
        // style whose imageUp can be set below.
        ImageTextButton highScores = new ImageTextButton(getString("menu_high_scores"),
                new ImageTextButton.ImageTextButtonStyle(getSkin().get("default", TextButton.TextButtonStyle.class)));
        // Empty uniform expanding cells sit between and around the buttons to spread them evenly
        // across the width.
        buttons.add().uniform().expandX();
        // With Play services the platform leaderboards open. Without them a local high score dialog is built.
        if (game.isPlayServicesAvailable()) {
            // The controller icon sits just left of the high score button, at 36 x 36.
            Sprite gc = getAtlas().createSprite("games_controller");
            gc.setSize(36, 36);
            buttons.add(new Image(new SpriteDrawable(gc)));
            Sprite lb = getAtlas().createSprite("games_leaderboards_white");
            lb.setSize(20, 20);
            // Leaderboard icon at 20 x 20, shown on the button beside its text.
            highScores.getStyle().imageUp = new SpriteDrawable(lb);
            highScores.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.showAllLeaderboards();
                }
            });
        } else {
            highScores.addListener(new ClickListener() {

                // Reused for each number; setLength(0) clears it before every format.
                private final com.badlogic.gdx.utils.StringBuilder scoreValue = new com.badlogic.gdx.utils.StringBuilder();
                // The date pattern comes from the localised high_score_format string.
                private final SimpleDateFormat dateFormatter = new SimpleDateFormat(getString("high_score_format"));
                // Grouping separator of the default locale, passed to ScoreFormatter for score and
                // cleared counts.
                private final char groupSeparator = new DecimalFormatSymbols(Locale.getDefault()).getGroupingSeparator();
                private final int rowPadding = 30;

                // Adds a heading spanning three columns, then one row per stored entry with date,
                // score and cleared count. The heading has no top padding only for easy, which is
                // added first.
                private void addScoreRows(Table scrollTable, Difficulty difficulty) {
                    scrollTable.add(createHeadingLabel(getScoreboardTitle(difficulty))).colspan(3).left().padTop(difficulty == Difficulty.easy ? 0 : rowPadding);
                    scrollTable.row();

                    // Reads up to getMaxScores entries; a negative time marks the end of the
                    // stored list.
                    for (int i = 0; i < game.getSettings().getMaxScores(); i++) {
                        int timestamp = game.getSettings().getTime(difficulty, i);
                        if (timestamp < 0) {
                            // Only an empty list shows the no data message; a shorter list just
                            // stops.
                            if (i == 0) {
                                scrollTable.add(createMessageLabel(getString("no_high_score_data"))).colspan(3).center();
                                scrollTable.row();
                            }
                            break;
                        }

                        // Times are stored in seconds; multiplying by 1000L does the sum in long,
                        // so the millisecond value cannot overflow int.
                        scrollTable.add(createMessageLabel(dateFormatter.format(new Date(timestamp * 1000L)))).left();

                        scoreValue.setLength(0);
                        ScoreFormatter.appendFormatted(scoreValue, game.getSettings().getScore(difficulty, i), groupSeparator);
                        scrollTable.add(createRightLabel(scoreValue.toString())).right().padLeft(rowPadding + 10);

                        scoreValue.setLength(0);
                        ScoreFormatter.appendFormatted(scoreValue, game.getSettings().getCleared(difficulty, i), groupSeparator);
                        scrollTable.add(createRightLabel(scoreValue.toString())).right().padLeft(rowPadding + 10);

                        scrollTable.row();
                    }
                }

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // A new dialog and table are built on each click, so they show the scores
                    // stored at that moment.
                    Dialog dialog = new BaseDialog(getString("dialog_high_scores"), getSkin()) {
                        {
                            getTitleLabel().setAlignment(Align.center, Align.top);
                            // Leaves room above the content for the centred title.
                            padTop(23);
                        }
                        @Override
                        public void hide() {
                            // Clear the reference after hiding so handleBackKey sees no open
                            // dialog.
                            super.hide();
                            activeDialog = null;
                        }
                    }.button(getString("button_close"));
                    Table dialogBoxContent = dialog.getContentTable();
                    Table scrollTable = new Table(getSkin()).pad(rowPadding);
                    ScrollPane scrollPane = new ScrollPane(scrollTable, getSkin());
                    scrollPane.getStyle().hScroll = null;
                    scrollPane.getStyle().hScrollKnob = null;
                    scrollPane.getStyle().vScroll = null;
                    scrollPane.getStyle().vScrollKnob = null;
                    scrollPane.setScrollingDisabled(true, false);
                    dialogBoxContent.add(scrollPane);

                    // Order matters: easy comes first because its heading is the one without top
                    // padding.
                    addScoreRows(scrollTable, Difficulty.easy);
                    addScoreRows(scrollTable, Difficulty.medium);
                    addScoreRows(scrollTable, Difficulty.hard);

                    // Recorded before showing so handleBackKey can hide it.
                    activeDialog = dialog;
                    dialog.show(stage);
                }
            });
        }

        buttons.add(highScores);
        // Achievements exist only with Play services; a spacer is added before the button so the
        // spacing stays even.
        if (game.isPlayServicesAvailable()) {
            ImageTextButton achievements = new ImageTextButton(getString("menu_achievements"),
                    new ImageTextButton.ImageTextButtonStyle(getSkin().get("default", TextButton.TextButtonStyle.class)));
            Sprite achievementIcon = getAtlas().createSprite("games_achievements_white");
            achievementIcon.setSize(20, 20);
            achievements.getStyle().imageUp = new SpriteDrawable(achievementIcon);
            achievements.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.showAchievements();
                }
            });

            buttons.add().uniform().expandX();
            buttons.add(achievements);
        }
        Button about = new TextButton(getString("menu_about"), getSkin());
        about.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Built anew on each click, like the high score dialog, with the same title
                // alignment and hide override.
                Dialog dialog = new BaseDialog(getString("dialog_about"), getSkin()) {
                    {
                        getTitleLabel().setAlignment(Align.center, Align.top);
                        padTop(23);
                    }
                    @Override
                    public void hide() {
                        super.hide();
                        activeDialog = null;
                    }
                }.button(getString("button_close"));
                Table dialogBoxContent = dialog.getContentTable();
                // Gives the about content its own rectangle background and 16 pixels of padding.
                dialogBoxContent.setBackground(getSkin().getDrawable("default-rect"));
                dialogBoxContent.pad(16);

                // The game name follows isBlockMadness: Block Madness, otherwise Shapetopia.
                String createdBy = "Block Madness";
                if (!game.isBlockMadness()) {
                    createdBy = "Shapetopia";
                }

                Actor title = createTitleLabel(createdBy);
                dialogBoxContent.add(title).colspan(2).center();
                // Cyan marks labels that open a web page when clicked.
                title.setColor(linkColor);
                title.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Opens the game's page on the studio site; the path segment depends on
                        // isBlockMadness.
                        game.openUrl("http://www.studio.example/" + (game.isBlockMadness() ? "blockmadness" : "shapetopia") + "/");
                    }
                });
                dialogBoxContent.row();
                // The about_version string is a format pattern that receives the platform version
                // name.
                dialogBoxContent.add(createHeadingLabel(String.format(getString("about_version"), game.getVersionName()))).colspan(2).left();
                dialogBoxContent.row();
                dialogBoxContent.add(createMessageLabel(getString("about_copyright"))).colspan(2).left();
                dialogBoxContent.row();
                dialogBoxContent.add(createHeadingLabel(getString("about_thanks"))).colspan(2).center().padTop(20);
                dialogBoxContent.row();
                // Each credit row pairs a logo or title in the left column with a message in the
                // right.
                dialogBoxContent.add(new Image(getAtlas().createSprite("libgdxlogo"))).left().padRight(5);
                dialogBoxContent.add(createMessageLabel("V 1.6.5\n" + getString("about_libgdx"))).left();
                dialogBoxContent.row();
                dialogBoxContent.add(createTitleLabel("Box2D")).left().padRight(5);
                dialogBoxContent.add(createMessageLabel(getString("about_box2D"))).left();
                dialogBoxContent.row();
                dialogBoxContent.add(new Image(getAtlas().createSprite("flurry_logo"))).left().padRight(5);
                // The analytics version is shown in the about dialog above the analytics credit.
                dialogBoxContent.add(createMessageLabel(game.getAnalyticsVersion() + "\n" + getString("about_flurry"))).left();
                dialogBoxContent.row();
                Actor mediaCredits = createMessageLabel(getString("about_media_credits"));
                dialogBoxContent.add(mediaCredits).padTop(5).colspan(2);
                // The media credits label is also a link, opening the media page for the current
                // game.
                mediaCredits.setColor(linkColor);
                mediaCredits.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        game.openUrl("http://www.studio.example/" + (game.isBlockMadness() ? "blockmadness" : "shapetopia") + "/media/");
                    }
                });
                // As with the high score dialog, it is recorded before show so the back key can
                // close it.
                activeDialog = dialog;
                dialog.show(stage);
            }
        });
        // Spacers on both sides of the about button keep it level with the others.
        buttons.add().uniform().expandX();
        buttons.add(about);
        buttons.add().uniform().expandX();

        // The button row spans the full width at the bottom with 30 pixels above and below.
        root.add(buttons).padTop(30).padBottom(30).fillX().expandX().bottom();
    }

    /**
     * Colour for clickable labels in the about dialog.
     */
    static final Color linkColor = Color.CYAN;
}
