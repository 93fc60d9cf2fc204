/*
 * Runs one timed round of a falling-block game on a libGDX Stage backed by a Box2D World. The
 * constructor fixes the rules, sprites, grid size and time limit from the game variant and the
 * difficulty. show() must run before render(): it creates the world, then builds the field and
 * scoreboard. The field is a dynamic body with four walls, pinned to a static anchor by a revolute
 * joint whose limits and motor turn it in quarter turns. render() advances the clock, steps
 * physics in fixed increments, runs the work queued in pendingActions between steps, refreshes
 * labels and copies each body's pose onto the actor stored as its user data. Stage pixels divided
 * by 32 give physics units throughout.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Peripheral;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import com.talvenix.android.util.AssetCache;
import com.talvenix.android.blockmadness.services.SoundEffect;
import util.text.ScoreFormatter;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class GameScreen extends BaseScreen {

	/**
	 * Side of one grid cell in stage pixels, set in createPlayingField; the fixture builders and
	 * block sizing read it, so it must be set before the first createBlock.
	 */
	float blockSize;
	
	/**
	 * Work to run between physics steps; render drains it after each world.step. The
	 * synchronizedList wrapper makes each single add or remove synchronized, so items may be added
	 * from outside the render loop.
	 */
	final List<Runnable> pendingActions = Collections.synchronizedList(new LinkedList<Runnable>());
	
	/**
	 * Bodies already queued for removal in the current step; removeBlock skips anything listed
	 * here, and render clears it after each step.
	 */
	final ArrayList<Body> removedBodies = new ArrayList<Body>();
	
	/**
	 * Block textures keyed "<color>-<shape>"; circle and parallelogram keys are only put in for
	 * Shapetopia, so looking them up otherwise returns null.
	 */
	private final HashMap<String, Sprite> sprites = new HashMap<String, Sprite>();
	
	private final Sprite bombSprite;
	
	final Sprite explosionSprite;
	
	final Difficulty difficulty;
	
	/**
	 * Grouping separator of the default locale, handed to ScoreFormatter for the score and cleared
	 * counts.
	 */
	final char groupingSeparator = new DecimalFormatSymbols(Locale.getDefault()).getGroupingSeparator();
	
	/**
	 * Joint angle in degrees at which the current rotation stops; rotateLeft and rotateRight
	 * always set it to a multiple of 90.
	 */
	private float targetAngle = 0;
	
	/**
	 * Set by a rotate call and cleared by render once the joint reaches targetAngle; while set,
	 * new rotations and shakes are refused.
	 */
	private boolean rotating = false;
	
	/**
	 * Game seconds counted by render; it does not advance while paused or while the back dialog is
	 * open.
	 */
	float elapsed = 0.0F;
	
	/**
	 * Value of elapsed when the current bonus began; the bonus lasts 5 * bonusLevel seconds from
	 * here.
	 */
	private float bonusStartTime;
	
	/**
	 * A value of 1 means no bonus is running: isBonusMode tests against 1 and stopBonusMode resets
	 * to it.
	 */
	int bonusLevel = 1;
	
	boolean gameOver = false;
	
	boolean paused = false;
	
	int score = 0;
	
	int cleared = 0;
	
	/**
	 * -111 marks the high score as not yet read; render loads it once, when fewer than ten seconds
	 * remain.
	 */
	private int highScore = -111;
	
	/**
	 * Frame time not yet simulated, carried from frame to frame and used up by render in fixed
	 * physics steps.
	 */
	private float accumulator;
	
	/**
	 * Reused buffer for building label text.
	 */
	final com.badlogic.gdx.utils.StringBuilder textBuilder = new com.badlogic.gdx.utils.StringBuilder();
	
	/**
	 * The last* fields hold the values last shown on the scoreboard; starting at -1 makes the
	 * first render fill every label.
	 */
	private int lastElapsedSeconds = -1;
	
	private int lastRemaining = -1;
	
	private int lastScore = -1;
	
	private int lastCleared = -1;
	
	/**
	 * Rounded bonus seconds last written, so the bonus label is reformatted only when that count
	 * changes.
	 */
	private int lastBonusRemaining = -1;
	
	/**
	 * Tilt latch: set when a strong tilt starts a rotation and cleared only once the device is
	 * back near level, so holding a tilt turns the field once.
	 */
	private boolean tiltActive = false;
	
	/**
	 * Reused vector for shake impulses.
	 */
	private final Vector2 impulse = new Vector2();
	
	final ArrayList<BlockImage> blocks = new ArrayList<BlockImage>();
	
	BitmapFont font;
	
	World world;
	
	/**
	 * Dynamic body that carries the four walls; render applies its angle to both field actors.
	 */
	private Body fieldBody;
	
	/**
	 * Dark square under the whole field; playingField sits 12 px inside it on every side, matching
	 * the inner faces of the walls.
	 */
	Actor outOfBounds;
	
	Actor playingField;
	
	/**
	 * Joins fieldBody to a static anchor at the field centre; its limits hold the field still
	 * between rotations.
	 */
	private RevoluteJoint joint;
	
	private Label scoreLabel;
	
	private Label elapsedLabel;
	
	private ProgressBar timeBar;
	
	final boolean bonusesEnabled;
	
	final boolean jewelsEnabled;
	
	final boolean matchShape;
	
	final boolean matchColor;
	
	final boolean matchExact;
	
	private final boolean bonusTaskEnabled;
	
	Music bonusMusic;
	
	private Label bonusLabel;
	
	private Image starburst;
	
	private long lastShakeTime;
	
	final boolean shakeTaskEnabled;
	
	/**
	 * Cells per side of the grid; blockSize is the inner field width divided by this.
	 */
	final int gridSize;
	
	private final TextureRegion[] jewelFrames;
	
	private final int colorCount;
	
	private Label remainLabel;
	
	int timeLimit;
	
	private Label clearedLabel;
	
	boolean disposed = false;
	
	boolean started = false;
	
	private final float fillRatio;
	
	final int iconCount;
	
	/**
	 * Grid cells times fillRatio, rounded up; e.g. gridSize 9 gives ceil(81 * 0.75) = 61.
	 */
	final int blockCapacity;
	
	/**
	 * Bodies whose actors render moves every frame; presized to blockCapacity.
	 */
	final ArrayList<Body> activeBodies;
	
	Sprite jewelHighlight = null;
	
	Sprite blockHighlight = null;
	
	Sprite circleHighlight = null;
	
	Sprite parallelogramHighlight = null;
	
	Sprite flippedParallelogramHighlight = null;
	
	Sprite triangleHighlight = null;
	
	/**
	 * Fixture outlines built on first use and reused for every later block of that shape; they are
	 * derived from blockSize, so blockSize must stay fixed after the first block is made.
	 */
	private Vector2 squarePoints[] = null;
	
	private Vector2 parallelogramPoints[] = null;
	
	private Vector2 flippedParallelogramPoints[] = null;
	
	private Vector2 trianglePoints[] = null;
	
	private Vector2 starPoints[] = null;
	
	/**
	 * Open back-confirmation dialog, or null; while it is set, the clock stops, no play button is
	 * shown and onBack does nothing.
	 */
	Dialog backDialog = null;
	
	/**
	 * Wraps the sprite registered under spriteId; a key that is not in sprites passes null to
	 * SpriteImage.
	 */
	private final Image newSpriteImage(String spriteId, float width, float height) {
		return new SpriteImage(this, sprites.get(spriteId), width, height);
	}
	
	private final Image newSpriteImage(String spriteId, float size) {
		return newSpriteImage(spriteId, size, size);
	}
	
	/**
	 * Loads sprites, fixes the rule flags and the size and time settings, and preloads sounds; the
	 * world and all actors are created later, in show().
	 */
	public GameScreen(BlockMadnessGame game, Difficulty difficulty) {
		super(game);
		
		sprites.put("orange-square", getAtlas().createSprite("orange"));
        sprites.put("green-square", getAtlas().createSprite("green"));
        sprites.put("red-square", getAtlas().createSprite("red2"));
        sprites.put("purple-square", getAtlas().createSprite("purple"));
        sprites.put("blue-square", getAtlas().createSprite("blue"));
        sprites.put("gray-square", getAtlas().createSprite("gray"));
        sprites.put("white-square", getAtlas().createSprite("white"));
        sprites.put("pink-square", getAtlas().createSprite("pink"));
        
		// The other shapes are loaded only for Shapetopia; each flipped parallelogram is its own
		// horizontally mirrored sprite.
		if(game.isShapetopia()) {
			sprites.put("orange-circle", getAtlas().createSprite("orange_circle"));
	        sprites.put("green-circle", getAtlas().createSprite("green_circle"));
	        sprites.put("red-circle", getAtlas().createSprite("red2_circle"));
	        sprites.put("purple-circle", getAtlas().createSprite("purple_circle"));
	        sprites.put("blue-circle", getAtlas().createSprite("blue_circle"));
	        sprites.put("gray-circle", getAtlas().createSprite("gray_circle"));
	        sprites.put("white-circle", getAtlas().createSprite("white_circle"));
	        sprites.put("pink-circle", getAtlas().createSprite("pink_circle"));
	        
	        sprites.put("orange-parallelogram", getAtlas().createSprite("orange_parallelogram"));
	        sprites.put("green-parallelogram", getAtlas().createSprite("green_parallelogram"));
	        sprites.put("red-parallelogram", getAtlas().createSprite("red2_parallelogram"));
	        sprites.put("purple-parallelogram", getAtlas().createSprite("purple_parallelogram"));
	        sprites.put("blue-parallelogram", getAtlas().createSprite("blue_parallelogram"));
	        sprites.put("gray-parallelogram", getAtlas().createSprite("gray_parallelogram"));
	        sprites.put("white-parallelogram", getAtlas().createSprite("white_parallelogram"));
	        sprites.put("pink-parallelogram", getAtlas().createSprite("pink_parallelogram"));
	        
	        sprites.put("orange-paralleloflip", flippedSprite("orange_parallelogram"));
	        sprites.put("green-paralleloflip", flippedSprite("green_parallelogram"));
	        sprites.put("red-paralleloflip", flippedSprite("red2_parallelogram"));
	        sprites.put("purple-paralleloflip", flippedSprite("purple_parallelogram"));
	        sprites.put("blue-paralleloflip", flippedSprite("blue_parallelogram"));
	        sprites.put("gray-paralleloflip", flippedSprite("gray_parallelogram"));
	        sprites.put("white-paralleloflip", flippedSprite("white_parallelogram"));
	        sprites.put("pink-paralleloflip", flippedSprite("pink_parallelogram"));	
	    }
		
		bombSprite = getAtlas().createSprite("bomb");
		
		explosionSprite = getAtlas().createSprite("explosion2");

		this.difficulty = difficulty;
        
		fillRatio = 0.75f;
		
		// Block Madness always matches exactly and runs the bonus and shake tasks only on hard;
		// Shapetopia matches by shape on easy, by color on medium and exactly on hard, and never
		// runs either task.
		if (game.isBlockMadness()) {
			this.bonusesEnabled = true;
			this.jewelsEnabled = true;
			this.matchShape = false;
			this.matchColor = false;
			this.matchExact = true;
			this.bonusTaskEnabled = this.difficulty == Difficulty.hard;
			this.shakeTaskEnabled = this.difficulty == Difficulty.hard;
		} else {
			this.bonusesEnabled = true;
			this.jewelsEnabled = true;
			this.matchShape = this.difficulty == Difficulty.easy;
			this.matchColor = this.difficulty == Difficulty.medium;
			this.matchExact = this.difficulty == Difficulty.hard;
			this.bonusTaskEnabled = false;
			this.shakeTaskEnabled = false;
		}
		
		// The jewel region is cut into 64x64 tiles, and only the first row is kept as animation
		// frames.
		jewelFrames = jewelsEnabled ? getAtlas().findRegion("blue_jewel_8x64x64").split(64, 64)[0] : null;

		// default also covers easy. Example: easy Block Madness gets an 11-cell grid, 5 colors, 3
		// icons and 240 seconds; hard Shapetopia gets 9 cells, 4 colors, 3 icons and 180 seconds.
		switch(this.difficulty) {
		default:
			this.gridSize = game.isBlockMadness() ? 11 : 10;
			this.colorCount = 5;
			this.iconCount = 3;
			this.timeLimit = 240;
			break;
		case medium:
			this.gridSize = 10;
			this.colorCount = 6;
			this.iconCount = 3;
			this.timeLimit = 180;
			break;
		case hard:
			this.gridSize = 9;
			this.colorCount = game.isBlockMadness() ? 6 : 4;
			this.iconCount = game.isBlockMadness() ? 4 : 3;
			this.timeLimit = 180;
		}
		
		// Example: gridSize 10 gives ceil(100 * 0.75) = 75.
		this.blockCapacity = MathUtils.ceil(gridSize * gridSize * fillRatio);

		this.activeBodies = new ArrayList<Body>(blockCapacity);
        
        // Preloads the effects that are played during play and at game over.
        game.getAudio().preload(SoundEffect.START_GAME);
        game.getAudio().preload(SoundEffect.BOMB_EXPLODE);
        game.getAudio().preload(SoundEffect.SPAWN_BLOCK);
        game.getAudio().preload(SoundEffect.ROTATE);
        game.getAudio().preload(SoundEffect.SHAKE);
        
        game.getAudio().preload(SoundEffect.GAME_OVER);
        game.getAudio().preload(SoundEffect.APPLAUSE);
	}
	
	/**
	 * Builds the square field, its walls and rotation joint, the mute, volume and restart controls
	 * and the scoreboard, then schedules the timed tasks; it needs world and stage, so it runs
	 * from show().
	 */
	private void createPlayingField(float width, float height) {
		
		// The field takes 62.5% of the height or the width less 8 px, whichever is smaller; e.g.
		// 480x800 gives min(500, 472) = 472, centred at x 240 with its centre at y 240, 4 px above
		// the bottom.
		float fieldSize = Math.min(height * 0.625f, width - 8);
		
		float x = width / 2;
		float y = fieldSize / 2 + 4;
		
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		// Dividing by 32 converts stage pixels to physics units; render multiplies by 32 to
		// convert back.
		bodyDef.position.set(x / 32.0f, y / 32.0f);
		this.fieldBody = world.createBody(bodyDef);
		
		outOfBounds = new Image(getAtlas().createSprite("playingfield"));
		outOfBounds.getColor().set(Color.BLACK);
		outOfBounds.getColor().a = 0.6f;

		outOfBounds.setBounds(x - (fieldSize / 2), y - (fieldSize / 2), fieldSize, fieldSize);
		outOfBounds.setOrigin(fieldSize / 2, fieldSize / 2);
		outOfBounds.addListener(new OutOfBoundsListener(this));
		outOfBounds.setName("OutOfBounds");
		stage.addActor(outOfBounds);
		
		playingField = new Image(getAtlas().createSprite("playingfield"));
		if (game.isBlockMadness()) {
			playingField.getColor().set(Color.BLACK);
		} else {
			playingField.getColor().set(new Color(0.15f, 0.15f, 0.15f, 1.0f));
		}
		// Inset 12 px on each side, e.g. a 472 px field gives a 448 px inner square.
		playingField.setBounds(x - (fieldSize / 2) + 12f, y - (fieldSize / 2) + 12f, fieldSize - 12 - 12, fieldSize - 12 - 12);
		playingField.setOrigin((fieldSize / 2) - 12, (fieldSize / 2) - 12);
		playingField.setName("PlayingField");
		stage.addActor(playingField);
		
		// Stacks the buttons upward above the field, one slot of height delta each.
		float yOffset = 0;
		
		// Example: 448 px over 10 cells is 44.8 px, and scaling by 0.99 gives 44.352, so a full
		// row of blocks is slightly narrower than the inner field.
		blockSize = (fieldSize - 12 - 12) / gridSize;
		blockSize = (float)(blockSize * 0.99D);
		
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = 1.0f;
		fixtureDef.restitution = 0.5f;
		
		// Four walls around the playing field.
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(fieldSize / 32.0f / 2.0f, 0.1875f, new Vector2(0.0f, -((fieldSize - 12) / 2) / 32.0f), 0.0f);
		fixtureDef.shape = shape;
		fieldBody.createFixture(fixtureDef);
		
		shape.setAsBox(fieldSize / 32.0f / 2.0f, 0.1875f, new Vector2(0.0f, (fieldSize - 12) / 2 / 32.0f), 0.0f);
		fixtureDef.shape = shape;
		fieldBody.createFixture(fixtureDef);
		
		shape.setAsBox(0.1875f, (fieldSize - 12 - 12) / 32.0f / 2.0f, new Vector2(-(fieldSize - 12) / 32.0f / 2.0f, 0.0f), 0.0f);
		fixtureDef.shape = shape;
		fieldBody.createFixture(fixtureDef);
		
		shape.setAsBox(0.1875f, (fieldSize - 12 - 12) / 32.0f / 2.0f, new Vector2((fieldSize - 12) / 32.0f / 2.0f, 0.0f), 0.0f);
		fixtureDef.shape = shape;
		fieldBody.createFixture(fixtureDef);
		
		// Box2D copies the shape into each fixture, so one native shape serves all four walls and
		// can then be disposed.
		shape.dispose();
		
		// Reuses bodyDef for a static anchor at the same centre as the field.
		bodyDef.type = BodyDef.BodyType.StaticBody;
		bodyDef.position.set(x / 32.0f, y / 32.0f);
		Body jointBody = world.createBody(bodyDef);
		
		RevoluteJointDef jointDef = new RevoluteJointDef();
		jointDef.initialize(fieldBody, jointBody, new Vector2(x / 32.0f, y / 32.0f));
		jointDef.enableMotor = true;
		jointDef.maxMotorTorque = 500000.0f;
		// Equal limits of 0 lock the field in place; rotateLeft and rotateRight open the limits
		// toward the target and drive the motor, and render closes them again on arrival.
		jointDef.enableLimit = true;
		jointDef.lowerAngle = 0.0f;
		jointDef.upperAngle = 0.0f;
		
		joint = (RevoluteJoint)world.createJoint(jointDef);
		
		// Half of the height left above the field once the banner is taken off; the banner height
		// in screen pixels is converted to stage units by stage height over screen height, then
		// scaled by 1.33.
		float delta = (height - game.getBannerHeight() * stage.getHeight() / Gdx.graphics.getHeight() * 1.33f - fieldSize - 8) / 2;
		
		ImageButton muteButton = new ImageButton(new TextureRegionDrawable(getAtlas().createSprite("icon_speaker64")), null, new TextureRegionDrawable(getAtlas().createSprite("icon_mute64")));
		muteButton.setChecked(game.getSettings().isMuted());
		muteButton.getColor().a = 0.7f;
		muteButton.addListener(new MuteListener(this, muteButton));
		// Right-aligned, 4 px from the edge, and centred vertically in its slot.
		muteButton.setPosition(width - 4 - muteButton.getWidth(), 8 + fieldSize + yOffset + (delta - muteButton.getHeight()) / 2);
		yOffset += delta;
		
		// The slider starts hidden, with zero width at the mute button's position; SliderListener
		// on the button is given both the slider and the button.
		final Slider volumeSlider = new VolumeSlider(this, 0f, 1f, 0.1f, false, getSkin());
		muteButton.addListener(new SliderListener(this, volumeSlider, muteButton));
		volumeSlider.setValue(game.getSettings().getVolume());
		volumeSlider.addListener(new VolumeChangeListener(this));
		volumeSlider.setVisible(false);
		volumeSlider.setBounds(muteButton.getX(), muteButton.getY(), 0f, muteButton.getHeight());
		stage.addActor(volumeSlider);
		stage.addActor(muteButton);
		
		
		ImageButton restartButton = new ImageButton(new TextureRegionDrawable(getAtlas().createSprite("icon_restart64")));
		restartButton.getColor().a = 0.7f;
		restartButton.addListener(new RestartButtonListener(this));
		restartButton.setPosition(width - 4 - restartButton.getWidth(), 8 + fieldSize + yOffset + (delta - restartButton.getHeight()) / 2);
		yOffset += delta;

		stage.addActor(restartButton);

		Table scoreTable = new Table(getSkin());
		// Column 1 holds the values: 30 px from their captions and 50 px wide.
		scoreTable.columnDefaults(1).padLeft(30f).width(50f);
		String titleString;
		switch(this.difficulty) {
		default:
			titleString = getString("scoreboard_easy");
			break;
		case medium:
			titleString = getString("scoreboard_medium");
			break;
		case hard:
			titleString = getString("scoreboard_hard");
		}
		
		Table title = new Table(getSkin());
		title.add(new Label(titleString, getSkin())).padRight(4f);
		// Shapetopia shows three shape icons chosen by difficulty; Block Madness shows iconCount
		// blue squares, which is 3, or 4 on hard.
		if (game.isShapetopia()) {
			switch(this.difficulty) {
			default:
				title.add(newSpriteImage("blue-circle", 18f)).padLeft(4f);
				title.add(newSpriteImage("red-circle", 18f)).padLeft(4f);
				title.add(newSpriteImage("orange-circle", 18f)).padLeft(4f);
				break;
			case medium:
				title.add(newSpriteImage("blue-circle", 18f)).padLeft(4f);
				title.add(newSpriteImage("blue-parallelogram", 27f, 18f)).padLeft(4f);
				title.add(newSpriteImage("blue-square", 18f)).padLeft(4f);
				break;
			case hard:
				title.add(newSpriteImage("blue-circle", 18f)).padLeft(4f);
				title.add(newSpriteImage("blue-circle", 18f)).padLeft(4f);
				title.add(newSpriteImage("blue-circle", 18f)).padLeft(4f);
				break;
			}
		} else {
			for(int i = 0; i < iconCount; i++) {
				title.add(newSpriteImage("blue-square", 18f)).padLeft(4f);
			}
		}
		scoreTable.add(title).center().colspan(2);
		scoreTable.row();
		scoreTable.add(new Label(getString("scoreboard_score"), getSkin())).left();
		scoreTable.add(this.scoreLabel = new Label("", getSkin())).right();
		scoreLabel.setAlignment(Align.right);
		scoreTable.row();
		
		scoreTable.add(new Label(getString("scoreboard_remain"), getSkin())).left();
		scoreTable.add(this.remainLabel = new Label("", getSkin())).right();
		remainLabel.setAlignment(Align.right);
		scoreTable.row();
		
		// Copies the skin's style so that dropping the knob and using a nine-patch fill affect
		// only this bar; render tints that fill red in the last 30 seconds.
		ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle(getSkin().get("default-horizontal", ProgressBar.ProgressBarStyle.class));
		progressBarStyle.knob = null;
		progressBarStyle.knobBefore = new NinePatchDrawable(getAtlas().createPatch("progressbar"));
		// Range 0 to timeLimit in steps of 1; render sets the value from elapsed.
		this.timeBar = new ProgressBar(0.0f, timeLimit, 1.0f, false, progressBarStyle);
		timeBar.setTouchable(Touchable.disabled);
		scoreTable.add(this.timeBar).colspan(2).fillX();
		scoreTable.row();
		scoreTable.add(new Label(getString("scoreboard_elapsed"), getSkin())).left();
		scoreTable.add(this.elapsedLabel = new Label("", getSkin())).right();
		elapsedLabel.setAlignment(Align.right);
		scoreTable.row();
		scoreTable.add(new Label(getString("scoreboard_cleared"), getSkin())).left();
		scoreTable.add(this.clearedLabel = new Label("", getSkin())).right();
		clearedLabel.setAlignment(Align.right);
		scoreTable.pack();
		// Centres the table horizontally over the field and vertically on the first slot above it,
		// then inserts it below outOfBounds in draw order.
		scoreTable.setPosition(outOfBounds.getX() + (outOfBounds.getWidth() / 2) - (scoreTable.getWidth() / 2), 8 + fieldSize + delta - (scoreTable.getHeight() / 2));
		stage.getRoot().addActorBefore(outOfBounds, scoreTable);
		
		ShadowActor shadowActor = new ShadowActor(this, new NinePatchDrawable(getAtlas().createPatch("default-round")));
		// The shadow extends 10 px past the table on every side and is inserted just below the
		// table.
		shadowActor.setBounds(scoreTable.getX() - 10f, scoreTable.getY() - 10f, scoreTable.getWidth() + 10f + 10f, scoreTable.getHeight() + 10f + 10f);
		stage.getRoot().addActorBefore(scoreTable, shadowActor);
		
		// Raised after the table and shadow are inserted, so the slider draws above every actor
		// added so far.
		volumeSlider.toFront();
		
		// Tasks go to AssetCache.schedule; the bonus and shake tasks are added only when enabled,
		// which is only on hard Block Madness, with random timing values drawn once here.
		AssetCache.schedule(new ShowHintTask(this), 0.3f, 0.060f);
		
		if (bonusTaskEnabled) {
			AssetCache.schedule(new BonusModeTask(this), MathUtils.random(15, 30), MathUtils.random(15, 30) + 15f);
		}
		
		if (shakeTaskEnabled) {
			AssetCache.schedule(new ShakeTask(this), MathUtils.random(15, 30), MathUtils.random(5, 15));
		}
	}
	
	/**
	 * Marks a block for removal without touching the world directly: the body goes into
	 * removedBodies, a RemoveBodyRunnable is queued, and the actor shrinks and fades for 0.5 s
	 * before removing itself. Null bodies, bodies without an actor and repeat calls within one
	 * step are ignored.
	 */
	void removeBlock(Body body) {
		if (body != null && !removedBodies.contains(body)) {
			Actor actor = (Actor)body.getUserData();
			if (actor != null) {
				removedBodies.add(body);
				actor.setName(null);
				// The queued runnable runs after the next physics step.
				pendingActions.add(new RemoveBodyRunnable(this, body, actor));
				actor.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.0f, 0.0f, 0.5f), Actions.fadeOut(0.5f)), Actions.removeActor(actor)));
			}
		}
	}
	
	/**
	 * Dims the label to 70% alpha over 0.3 s, runs LabelTextUpdate with the new text, then
	 * restores full alpha over 0.3 s.
	 */
	private void animateLabel(final Label label, final String text) {
		label.addAction(Actions.sequence(Actions.alpha(0.7f, 0.3f), Actions.run(new LabelTextUpdate(this, label, text)), Actions.alpha(1f, 0.3f)));
	}
	
	/**
	 * createSprite returns a new Sprite on each call, so flipping this one leaves the other
	 * sprites from the same region unflipped.
	 */
	private Sprite flippedSprite(String spriteId) {
		Sprite sprite = getAtlas().createSprite(spriteId);
		sprite.flip(true, false);
		return sprite;
	}
	
	/**
	 * Creates a dynamic body at stage position (x, y), picks its kind, fixture, points and look,
	 * and stores a HighlightedBlock actor as its user data. It does not add the body to
	 * activeBodies, the list render uses to move actors.
	 */
	Body createBlock(float x, float y) {
		BodyDef blockBodyDef = new BodyDef();
		blockBodyDef.type = BodyDef.BodyType.DynamicBody;
		blockBodyDef.position.set(x / 32.0f, y / 32.0f);

		Body b = world.createBody(blockBodyDef);
		
		FixtureDef blockFixtureDef = new FixtureDef();
		blockFixtureDef.density = 1.0f;
		blockFixtureDef.restitution = 0.2f;
		blockFixtureDef.friction = 0.1f;
		
		// Drawn for every block, but it only affects parallelograms.
		boolean flip = MathUtils.randomBoolean();
		boolean square, circle, parallelogram, triangle;
		String shape;

		// MathUtils.random(int) includes its bound, so random(2) gives 0, 1 or 2, meaning square,
		// circle or parallelogram.
		if(game.isShapetopia()) {
            int randomInt = MathUtils.random(2);
			square = randomInt == 0;
			circle = randomInt == 1;
			parallelogram = randomInt == 2;
			triangle = randomInt == 3;

			if (square) {
				shape = "square";
			} else if (circle) {
				shape = "circle";
			} else if (parallelogram) {
				shape = flip ? "paralleloflip" : "parallelogram";
			} else if (triangle) {
				shape = "triangle";
			} else {
				shape = "star";
			}
		} else {
			square = true;
			circle = false;
			triangle = false;
			parallelogram = false;
			shape = "square";
		}
		
		TextureRegion sprite;
		String resourceName;
		
		Animation animation;
		// roll is 0 to 200 inclusive (201 values): 0 gives a rainbow block, 200 a bomb, 101 or 102
		// a jewel when jewels are on, and anything else a plain colored block.
		int roll = MathUtils.random(200);
		// Shapetopia's easy mode doesn't create rainbow blocks.
		if (roll == 0 && (!game.isShapetopia() || difficulty != Difficulty.easy)) {
			// Frames take the first colorCount colors in the fixed order orange, green, red,
			// purple, blue, gray, white, pink; they are then shuffled and the first one becomes
			// the still sprite. E.g. colorCount 5 uses orange through blue.
			Array<TextureRegion> rainbowFrames = new Array<TextureRegion>(colorCount);
			
			if (colorCount > 0) {
				rainbowFrames.add(sprites.get("orange-" + shape));
			}
			
			if (colorCount > 1) {
				rainbowFrames.add(sprites.get("green-" + shape));
			}
			
			if (colorCount > 2) {
				rainbowFrames.add(sprites.get("red-" + shape));
			}
			
			if (colorCount > 3) {
				rainbowFrames.add(sprites.get("purple-" + shape));
			}
			
			if (colorCount > 4) {
				rainbowFrames.add(sprites.get("blue-" + shape));
			}
			
			if (colorCount > 5) {
				rainbowFrames.add(sprites.get("gray-" + shape));
			}
			
			if (colorCount > 6) {
				rainbowFrames.add(sprites.get("white-" + shape));
			}
			
			if (colorCount > 7) {
				rainbowFrames.add(sprites.get("pink-" + shape));
			}
			
			rainbowFrames.shrink();
			rainbowFrames.shuffle();
			
			sprite = rainbowFrames.get(0);
			// "*" in place of a color marks a block of any color.
			resourceName = square ? "*:Square" : circle ? "*:Circle" : parallelogram ? "*:Parallelogram" : triangle ? "*:Triangle" : "????";
			// Each frame lasts a random 0.2 to 0.4 s, and the animation loops.
			animation = new Animation(MathUtils.random(0.2f, 0.4f), rainbowFrames, PlayMode.LOOP);
		} else if (roll == 200) {
			sprite = bombSprite;
			animation = null;
			resourceName = "Bomb";
		} else if (jewelsEnabled && roll > 100 && roll < 103) {
			sprite = jewelFrames[0];
			// Jewels loop through every frame in row order, each frame lasting 0.1 to 0.2 s.
			Array<TextureRegion> sparkleFrames = new Array<TextureRegion>(jewelFrames);
			
			animation = new Animation(MathUtils.random(0.1f, 0.2f), sparkleFrames, PlayMode.LOOP);
			resourceName = "Jewel:Jewel";
		} else {

			animation = null;
			
			// random(colorCount - 1) gives 0 to colorCount - 1, so only the first colorCount
			// colors appear; e.g. colorCount 4 gives orange, green, red or purple.
			switch (MathUtils.random(colorCount - 1)) {
			case 0:
				
				sprite = sprites.get("orange-" + shape);
				resourceName = square ? "Orange:Square" : circle ? "Orange:Circle" : parallelogram ? "Orange:Parallelogram" : triangle ? "Orange:Triangle" : "????";
				break;
			case 1:
				
				sprite = sprites.get("green-" + shape);
				resourceName = square ? "Green:Square" : circle ? "Green:Circle" : parallelogram ? "Green:Parallelogram" : triangle ? "Green:Triangle" : "????";
				break;
			case 2:
				
				sprite = sprites.get("red-" + shape);
				resourceName = square ? "Red:Square" : circle ? "Red:Circle" : parallelogram ? "Red:Parallelogram" : triangle ? "Red:Triangle" : "????";
				break;
			case 3:
				
				sprite = sprites.get("purple-" + shape);
				resourceName = square ? "Purple:Square" : circle ? "Purple:Circle" : parallelogram ? "Purple:Parallelogram" : triangle ? "Purple:Triangle" : "????";
				break;
			case 4:
				
				sprite = sprites.get("blue-" + shape);
				resourceName = square ? "Blue:Square" : circle ? "Blue:Circle" : parallelogram ? "Blue:Parallelogram" : triangle ? "Blue:Triangle" : "????";
				break;
			case 5:
				
				sprite = sprites.get("gray-" + shape);
				resourceName = square ? "Gray:Square" : circle ? "Gray:Circle" : parallelogram ? "Gray:Parallelogram" : triangle ? "Gray:Triangle" : "????";
				break;
			case 6:
				
				sprite = sprites.get("white-" + shape);
				resourceName = square ? "White:Square" : circle ? "White:Circle" : parallelogram ? "White:Parallelogram" : triangle ? "White:Triangle" : "????";
				break;
			default:
				
				sprite = sprites.get("pink-" + shape);
				resourceName = square ? "Pink:Square" : circle ? "Pink:Circle" : parallelogram ? "Pink:Parallelogram" : triangle ? "Pink:Triangle" : "????";
				break;
			}
		}
		
		// Bombs get a circle and jewels a star whatever shape was drawn; every other block gets
		// the fixture of its shape.
		if ("Bomb".equals(resourceName)) {
			addCircleFixture(b, blockFixtureDef);
		} else if ("Jewel:Jewel".equals(resourceName)) {
			addStarFixture(b, blockFixtureDef);
		} else if (square) {
			addSquareFixture(b, blockFixtureDef);
		} else if (circle) {
			addCircleFixture(b, blockFixtureDef);
		} else if (parallelogram) {
			if (flip) {
				addFlippedParallelogramFixture(b, blockFixtureDef);
			} else {
				addParallelogramFixture(b, blockFixtureDef);
			}
		} else if (triangle) {
			addTriangleFixture(b, blockFixtureDef);
		}

		int points;

		// Jewels score 10; other non-bomb blocks roll 0 to 200 again and score 2, 3 or 5 on
		// exactly those values, otherwise 1; bombs score 1.
		if(bonusesEnabled && jewelsEnabled && "Jewel:Jewel".equals(resourceName)) {
			points = 10;
		} else if (bonusesEnabled && !"Bomb".equals(resourceName)) {
			
			switch(MathUtils.random(200)) {
			case 2:
				points = 2;
				break;
			case 3:
				points = 3;
				break;
			case 5:
				points = 5;
				break;
			default:
				points = 1;
			}
		} else {
			points = 1;
		}
		
		BlockImage block = new HighlightedBlock(this, sprite, points, animation, resourceName, circle, square, parallelogram, flip, triangle, b);

		block.setBody(b);

		// Bombs pulse between 90% and full size, one second each way, forever.
		if("Bomb".equals(resourceName)) {
			block.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.9F, 0.9F, 1.0F), Actions.scaleTo(1.0F, 1.0F, 1.0F))));
		}
		
		if(resourceName != null) {
			block.setName(resourceName);
		}
		
		// Plain parallelograms are 1.5 cells wide to match their fixture; a bomb or jewel keeps
		// the square cell size even when a parallelogram was drawn.
		if(parallelogram && !"Bomb".equals(resourceName) && !"Jewel:Jewel".equals(resourceName)) {
			block.setSize(blockSize * 1.5f, blockSize);
		} else {
			block.setSize(blockSize, blockSize);
		}
		if(parallelogram && !"Bomb".equals(resourceName) && !"Jewel:Jewel".equals(resourceName)) {
			block.setOrigin(blockSize * 1.5f / 2, blockSize / 2);
		} else if(triangle && !"Bomb".equals(resourceName) && !"Jewel:Jewel".equals(resourceName)) {
			// The triangle's origin sits at the fixture's centroid: the apex is blockSize / 2 /
			// cos30 above it, so the origin is that far below the actor's top edge. For blockSize
			// 44 that is 44 - 25.4 = 18.6 px.
			block.setOrigin(blockSize / 2, (blockSize - (blockSize / 2 / MathUtils.cosDeg(30f))));
		} else {
			block.setOrigin(blockSize / 2, blockSize / 2);
		}
				
		block.addListener(new BlockSelectionListener(this, b, block));
		
		stage.addActor(block);
		// Keeps the bonus banner above newly added blocks.
		if(this.bonusLabel != null) {
			this.bonusLabel.toFront();
		}
		
		// Links body to actor; render and removeBlock read the actor back from the body's user
		// data.
		b.setUserData(block);
		
		return b;
	}
	
	/**
	 * The radius is half a cell in physics units, e.g. a 44.352 px cell gives 0.693.
	 */
	private void addCircleFixture(Body body, FixtureDef blockFixtureDef) {
		
		CircleShape circleShape = new CircleShape();
		circleShape.setRadius(blockSize / 32.0f / 2);
		
		blockFixtureDef.shape = circleShape;
		body.createFixture(blockFixtureDef);
		
		circleShape.dispose();
	}
	
	/**
	 * An octagon that trims each corner of the cell: with half-size h, the edges lie at ±h and the
	 * corner points at ±0.9h, so each corner loses 10% of the half-side.
	 */
	private void addSquareFixture(Body body, FixtureDef blockFixtureDef) {
		
		PolygonShape polygonShape = new PolygonShape();
		
		if (squarePoints == null) {
			float x = blockSize / 32.0f / 2;
			float y = blockSize / 32.0f / 2;
			
			float x1 = -x;
			float y1 =  -y;
			
			float m90 = 0.90F;
			
			float x2 = x1 * m90;
			float y2 = y * m90;
			float x3 = x * m90;
			float y3 = y1 * m90;
			
			// Square with cut corners.
			Vector2[] vectors = new Vector2[] {
					new Vector2(y3, x), new Vector2(y1, x3), new Vector2(y1, x2), new Vector2(y3, x1),
					new Vector2(y2, x1), new Vector2(y, x2), new Vector2(y, x3), new Vector2(y2, x) };
			
			squarePoints = vectors;
		}
		
		// The vertices are copied into the native shape, so the cached array can be reused for
		// every square.
		polygonShape.set(squarePoints);
		blockFixtureDef.shape = polygonShape;
		body.createFixture(blockFixtureDef);
		
		polygonShape.dispose();
	}
	
	/**
	 * With x as half a cell, the top and bottom edges are each 2x long (one cell) and offset by x
	 * from each other, so the outline is 3x (1.5 cells) wide and 2 * x * sin60, about 0.87 cells,
	 * tall; the top edge is shifted left.
	 */
	private void addParallelogramFixture(Body body, FixtureDef blockFixtureDef) {
		
		if (parallelogramPoints == null) {
			float x = blockSize / 32.0f / 2;
			float y = x * MathUtils.sinDeg(60);
			
			parallelogramPoints = new Vector2[] {
					new Vector2(x / 2, y),
					new Vector2(-(3 * x) / 2, y),
					new Vector2(-x / 2, -y),
					new Vector2((3 * x) / 2, -y)};
		}
		
		PolygonShape polygonShape = new PolygonShape();
		polygonShape.set(parallelogramPoints);
		blockFixtureDef.shape = polygonShape;
		body.createFixture(blockFixtureDef);
		
		polygonShape.dispose();
	}
	
	/**
	 * Mirror image of the parallelogram: the top edge runs from -x/2 to 1.5x and the bottom edge
	 * from -1.5x to x/2.
	 */
	private void addFlippedParallelogramFixture(Body body, FixtureDef blockFixtureDef) {
		
		if (flippedParallelogramPoints == null) {
			float x = blockSize / 32.0f / 2;
			float y = x * MathUtils.sinDeg(60);
			
			flippedParallelogramPoints = new Vector2[] {
					new Vector2((3 * x) / 2, y),
					new Vector2(-(x / 2), y),
					new Vector2(-(3 * x) / 2, -y),
					new Vector2(x / 2, -y)};
		}
		
		PolygonShape polygonShape = new PolygonShape();
		polygonShape.set(flippedParallelogramPoints);
		blockFixtureDef.shape = polygonShape;
		body.createFixture(blockFixtureDef);
		
		polygonShape.dispose();
	}
	
	/**
	 * Equilateral triangle of side 2x (one cell) centred on its centroid: the apex is at x / cos30
	 * and the base lies half that distance below the centre, since sin30 is 0.5.
	 */
	private void addTriangleFixture(Body body, FixtureDef blockFixtureDef) {
		
		if (trianglePoints == null) {
			float x = blockSize / 32.0f / 2;
			float y = x / MathUtils.cosDeg(30);

			trianglePoints = new Vector2[] {
					new Vector2(0.0f, y),
					new Vector2(-x, -(y * MathUtils.sinDeg(30))),
					new Vector2(x, -(y * MathUtils.sinDeg(30)))};
		}
		
		PolygonShape polygonShape = new PolygonShape();
		polygonShape.set(trianglePoints);
		blockFixtureDef.shape = polygonShape;
		body.createFixture(blockFixtureDef);
		
		polygonShape.dispose();
	}
	
	/**
	 * Eight points alternating between axis points (0, ±x) and (±5x/8, 0) and diagonal points
	 * (±x/2, ±5x/8).
	 */
	private void addStarFixture(Body body, FixtureDef blockFixtureDef) {
		
		if (starPoints == null) {
			float x = blockSize / 32.0f / 2;
			
			float radius2 = (5 * x) / 8;
			float radius1 = (4 * x) / 8;
			
			starPoints = new Vector2[] {
							new Vector2(0.0f, x),
							new Vector2(-radius1, radius2),
							new Vector2(-radius2, 0.0f),
							new Vector2(-radius1, -radius2),
							new Vector2(0.0f, -x),
							new Vector2(radius1, -radius2),
							new Vector2(radius2, 0.0f),
							new Vector2(radius1, radius2) };
		}
		
		PolygonShape polygonShape = new PolygonShape();
		polygonShape.set(starPoints);
		blockFixtureDef.shape = polygonShape;
		body.createFixture(blockFixtureDef);
		
		polygonShape.dispose();
	}
	
	/**
	 * Starts looping bonus music at the current volume, a pulsing yellow banner and a 1024 px
	 * starburst centred on the stage. It is ignored while a bonus runs; since bonus mode means
	 * bonusLevel != 1, level must be other than 1 for the bonus to register.
	 */
	void startBonusMode(int level) {
		
		if(!isBonusMode()) {

			bonusStartTime = elapsed;
			bonusLevel = level;
			bonusMusic = Gdx.audio.newMusic(Gdx.files.internal("mfx/bonusmode.ogg"));
			bonusMusic.setVolume(game.getSettings().getVolume());
			bonusMusic.setLooping(true);
			bonusMusic.play();
			bonusLabel = new Label("", new Label.LabelStyle(getFont(32), Color.YELLOW));
			bonusLabel.setAlignment(Align.center, Align.center);
			bonusLabel.addAction(Actions.forever(Actions.sequence(scaleAction(1.1f, 1.1f, 1.0f), scaleAction(0.9f, 0.9f, 1.0f))));
			bonusLabel.setBounds(0, (stage.getWidth()) - 55, stage.getWidth(), 50);
			bonusLabel.setTouchable(Touchable.disabled);
			stage.addActor(bonusLabel);
			Sprite starySprite = getAtlas().createSprite("starburst");
			starySprite.setSize(1024.0F, 1024.0F);
			starburst = new Image(new SpriteDrawable(starySprite));
			starburst.setPosition((stage.getWidth() - starySprite.getWidth()) / 2, (stage.getHeight() - starySprite.getHeight()) / 2);
			starburst.setOrigin(starySprite.getWidth() / 2, starySprite.getHeight() / 2);
			stage.addActor(starburst);
			// Z-index 1 places the starburst just above the stage's first actor and below
			// everything added after it.
			starburst.setZIndex(1);
		}
	}
	
	/**
	 * Resetting bonusLevel to 1 is what ends bonus mode. The fields are nulled at once so that
	 * render stops touching them, while their own actions fade the label out over 1.5 s and the
	 * starburst over 0.9 s before removing them.
	 */
	private void stopBonusMode() {
		if(isBonusMode()) {
			this.bonusMusic.stop();
			this.bonusMusic.dispose();
			this.bonusMusic = null;
			this.bonusLevel = 1;
			bonusLabel.clearActions();
			bonusLabel.addAction(Actions.sequence(Actions.fadeOut(1.5f), Actions.removeActor(bonusLabel)));
			bonusLabel = null;
			starburst.addAction(Actions.sequence(Actions.fadeOut(0.9f), Actions.removeActor(starburst)));
			starburst = null;
		}
	}
	
	final boolean isBonusMode() {
		return bonusLevel != 1;
	}
	
	/**
	 * Turns the field on a strong sideways tilt: x acceleration above 4.903325 rotates left and
	 * below -4.903325 rotates right, each with spin 2. tiltActive then blocks further turns until
	 * |x| drops under 1.96133.
	 */
	private void handleTilt() {
		
		float total = Gdx.input.getAccelerometerX();
		
		if(!tiltActive && total > 4.903325f) {
			tiltActive = true;
			rotateLeft(2);
		} else if(!tiltActive && total < -4.903325f) {
			tiltActive = true;
			rotateRight(2);
		} else if(Math.abs(total) < 1.96133f) {
			tiltActive = false;
		}
	}
	
	/**
	 * Returns true whenever a shake is sensed, including during the 300 ms cooldown, so that
	 * render skips tilt handling that frame. Each axis is divided by 9.80665 and the three are
	 * combined into one magnitude; above 1.7, an impulse is applied at most once every 300 ms.
	 */
	private boolean handleShake() {
		boolean active = true;
		if (!isRotating() && !isGameOver() && !isPaused() && started) {
			float forceX = Gdx.input.getAccelerometerX() / 9.80665f;
			float forceY = Gdx.input.getAccelerometerY() / 9.80665f;
			float forceZ = Gdx.input.getAccelerometerZ() / 9.80665f;
			float gForce = (float)Math.sqrt((forceX * forceX) + (forceY * forceY) + (forceZ * forceZ));
			
			if (gForce > 1.7f) {
				long now = System.currentTimeMillis();
	
				if (lastShakeTime + 300 <= now) {
					lastShakeTime = now;
					game.getAudio().playSound(SoundEffect.SHAKE);
					// Each axis gets gForce times a random 400 to 500 with a random sign; e.g.
					// gForce 2 gives 800 to 1000 on each axis.
					float force = gForce * MathUtils.random(400f, 500f);
					float x = force * (MathUtils.randomBoolean() ? 1 : -1);
					force = gForce * MathUtils.random(400f, 500f);
					float y = force * (MathUtils.randomBoolean() ? 1 : -1);
					impulse.set(x, y);
					fieldBody.applyLinearImpulse(impulse, fieldBody.getWorldCenter(), true);
				}
			} else {
				active = false;
			}
		} else {
			active = false;
		}
		
		return active;
	}
	
	/**
	 * Applies a random impulse of up to 500 on each axis, under the same conditions that gate a
	 * rotation.
	 */
	final void shake() {
		if (!isRotating() && !isGameOver() && !isPaused() && started) {
			game.getAudio().playSound(SoundEffect.SHAKE);
			float x = MathUtils.random(-500f, 500f);
			float y = MathUtils.random(-500f, 500f);
			impulse.set(x, y);
			fieldBody.applyLinearImpulse(impulse, fieldBody.getWorldCenter(), true);
		}
	}
	
	/**
	 * Starts a quarter turn in the negative direction by opening the joint limits between the
	 * target and the current angle and running the motor; render stops it on arrival. Ignored
	 * while rotating, after game over, while paused or before the game has started.
	 */
	void rotateLeft(float spinAmount) {
		
		if (!isRotating() && !isGameOver() && !isPaused() && started) {
			game.getAudio().playSound(SoundEffect.ROTATE);
		
			// spinAmount is clamped to 1..5, giving motor speeds from 0.35 to 1.75 rad/s.
			float spinRate = Math.min(Math.max(1.0f, spinAmount), 5.0f);
		
			// Snap to the nearest quarter turn, then turn one more quarter.
			targetAngle = (int)Math.rint(joint.getJointAngle() * MathUtils.radiansToDegrees / 90) * 90 - 90;
		
			// The lower limit is the target and the upper limit the current angle, so the motor
			// can only move toward the target. Example: at 88° the nearest quarter is 90° and the
			// target is 0°; at -3° the target is -90°.
			joint.setLimits(MathUtils.degreesToRadians * targetAngle, joint.getJointAngle());
		
			joint.setMotorSpeed(spinRate * -(0.35f));
		
			rotating = true;
		}
	}
	
	/**
	 * Mirror of rotateLeft: the target is the snapped angle plus 90°, the limits run from the
	 * current angle to the target, and the motor speed is positive; e.g. at -2° the target is 90°.
	 */
	void rotateRight(float spinAmount) {
		
		if (!isRotating() && !isGameOver() && !isPaused() && started) {
			game.getAudio().playSound(SoundEffect.ROTATE);
			float spinRate = Math.min(Math.max(1.0f, spinAmount), 5.0f);
			
			targetAngle = (int)Math.rint(joint.getJointAngle() * MathUtils.radiansToDegrees / 90) * 90 + 90;
		
			joint.setLimits(joint.getJointAngle(), MathUtils.degreesToRadians * (targetAngle));
			
			joint.setMotorSpeed(spinRate * 0.35f);
		
			rotating = true;
		}
	}

	/**
	 * Records and submits the score, then builds a centred table. It holds the game-over title, a
	 * new-high-score line with applause when score reaches highScore (otherwise the game-over
	 * sound), and buttons to play again, to rate (when purchased and not yet rated), to view high
	 * scores (when isPlayServicesAvailable) and to return to the menu. Skipped while a dialog is
	 * showing.
	 */
	private void showGameOver() {
		if (!isDialogShowing()) {
			game.logEvent("Complete game level=" + this.difficulty.toString());
			game.getSettings().addScore(difficulty, score, cleared);
			Label gameOver = new OpaqueLabel("", getSkin());
			
			game.submitScore(this.difficulty, score);
			
			Table gameOverTable = new Table(getSkin());
			gameOverTable.defaults().fill().expand().padBottom(15f);
			Label l = new OpaqueLabel(getString("game_over_msg"), new Label.LabelStyle(getFont(32), Color.WHITE));
			gameOverTable.add(l).padBottom(30f).center();
			l.setFontScale(2.0f);
			l.setAlignment(Align.center, Align.center);
			gameOverTable.row();
			// highScore was read in render before time ran out, and a score equal to it also
			// counts as new.
			if (score >= highScore) {
				game.getAudio().playSound(SoundEffect.APPLAUSE);
				l = new OpaqueLabel(getString("new_high_score_msg"), new Label.LabelStyle(getFont(32), Color.YELLOW));
				gameOverTable.add(l).padTop(10f).padBottom(10f).height(50f).center();
				l.setAlignment(Align.center, Align.center);
				l.addAction(Actions.forever(Actions.sequence(scaleAction(1.3f, 1.3f, 1.0f), scaleAction(0.9f, 0.9f, 1.0f))));
				gameOverTable.row();
			} else {
				game.getAudio().playSound(SoundEffect.GAME_OVER);
			}
			
			// The empty label reserves a 30 px row above the buttons.
			gameOverTable.add(gameOver).height(30f).padTop(10f).padBottom(40f).center();
			
			gameOverTable.row();
			
			TextButton textButton = new OpaqueTextButton(getString("play_again"), getSkin());
			textButton.addListener(new RestartListener(this));
			gameOverTable.add(textButton);
			
			gameOverTable.row();
			
			if (game.isPurchased() && !game.getSettings().isRateAndReviewClicked()) {
				textButton = new OpaqueTextButton(getString("rate_and_review"), getSkin());
				textButton.addListener(new RateListener(this));
				gameOverTable.add(textButton);
				gameOverTable.row();
			}
			
			if (game.isPlayServicesAvailable()) {
				textButton = new OpaqueTextButton(getString("menu_high_scores"), getSkin());
				textButton.addListener(new HighScoresListener(this));
				gameOverTable.add(textButton);
				gameOverTable.row();			
			}
			
			textButton = new OpaqueTextButton(getString("game_over_menu"), getSkin());
			textButton.addListener(new MenuListener(this));
			gameOverTable.add(textButton);

			gameOverTable.row();
			gameOverTable.pack();
			
			gameOverTable.setPosition((stage.getWidth() - gameOverTable.getWidth()) / 2, (stage.getHeight() - gameOverTable.getHeight()) / 2);
			
			stage.addActor(gameOverTable);
			
			// Fades the stage root to 15% alpha over two seconds.
			stage.addAction(Actions.alpha(0.15f, 2.0f));
		} 
	}
	
	/**
	 * Pauses play and shows a centred play button carrying PlayListener; does nothing while
	 * already paused, after game over, or while any dialog is open.
	 */
	private void showPlayButton() {
		if (!isPaused() && !isGameOver() && !isDialogShowing() && backDialog == null) {
			paused = true;
			final PlayButton playButton = new PlayButton(this, new TextureRegionDrawable(getAtlas().createSprite("icon_play128")));
			playButton.setPosition((stage.getWidth() - playButton.getWidth()) / 2, (stage.getHeight() - playButton.getHeight()) / 2);
			playButton.addListener(new PlayListener(this, playButton));
			stage.addActor(playButton);
			stage.addAction(Actions.alpha(0.15f, 2.0f));
		}
	}
	
	@Override
	protected boolean useScreenViewport() {
		return false;
	}
	
	@Override
	protected boolean isNetworkCheckEnabled() {
		return true;
	}
	
	/**
	 * When the app pauses, the bonus music pauses unless muted, and play pauses behind the play
	 * button.
	 */
	@Override
	public void pause() {
		super.pause();
		
		if (bonusMusic != null && !game.getSettings().isMuted()) {
			bonusMusic.pause();
		}
		
		if (!isPaused()) {
			showPlayButton();
		}
	}
	
	/**
	 * Runs once: the disposed flag turns later calls into no-ops. Bonus music is stopped and freed
	 * before the world is disposed, and the AssetCache instance is released.
	 */
	@Override
	public void dispose() {
		
		if(!disposed) {
			
			stopBonusMode();
			world.dispose();
			
			AssetCache.getInstance().release();
			
			disposed = true;
			
			super.dispose();
		}
	}

	@Override
	protected boolean isAdblockCheckEnabled() {
		return false;
	}
	
	public final boolean isRotating() {
		return this.rotating;
	}

	public final boolean isGameOver() {
		return this.gameOver;
	}

	public final boolean isPaused() {
		return this.paused;
	}

	/**
	 * Only acts when no back dialog is open. During a started game that is not over, and unless
	 * the never-again setting is on, it shows a yes/no dialog with a never-again checkbox and
	 * stores it in backDialog, which stops the clock; in every other case it shows an interstitial
	 * with a BackRunnable.
	 */
	public void onBack() {
		if (backDialog == null) {
			if (!isGameOver() && started && !game.getSettings().isIgnoreBackConfirm()) {
				Dialog dialog = new BackConfirmDialog(this, getString("dialog_back_confirm"), getSkin());
				dialog.button(getString("back_yes"), "YES");
				dialog.button(getString("back_no"), "NO");
				Table table = dialog.getContentTable();
				table.pad(6.0f);
				table.defaults().left().width(stage.getWidth() * 0.8f);
				Label label = new Label(getString("back_message"), getSkin());
				label.setWrap(true);
				table.add(label);
				table.row();
				final CheckBox checkbox = new CheckBox(getString("back_never_again"), getSkin());
				table.add(checkbox);
				checkbox.addListener(new NeverAgainListener(this, checkbox));
				backDialog = dialog;
				dialog.pack();
				dialog.show(stage);
			} else {
				game.showInterstitial(new BackRunnable(this));
			}
		}
	}

	/**
	 * Per frame: end the game when time is up, advance the clock, end an expired bonus, step
	 * physics and drain queued work, finish rotations, read the sensors, refresh changed labels,
	 * act the stage, move actors to their bodies, then draw.
	 */
	@Override
	public void render(float delta) {
		
		if(!isGameOver()) {
			// Uses elapsed from the previous frame, so the game ends on the frame after the
			// remaining time goes negative.
			float remainingTime = timeLimit - elapsed;
			
			if(remainingTime < 0) {
				gameOver = true;
				stopBonusMode();
				showGameOver();
			}
		}
		
		// Raw frame time is capped at 0.11111111 s, so one slow frame adds no more than that to
		// the clock and to the accumulator.
		float frameTime = Math.min(0.11111111F, Gdx.graphics.getRawDeltaTime());
		
		if(!isPaused() && backDialog == null) elapsed += frameTime;

		// Checked every frame; outside bonus mode stopBonusMode does nothing. Example: a level-3
		// bonus started at 40 s ends once elapsed passes 55 s.
		if(elapsed - bonusStartTime > 5 * bonusLevel) {
			stopBonusMode();
		}
		
		accumulator += frameTime;
		
		boolean stepped = false;
		
		// Step the physics in fixed increments and run the actions queued meanwhile.
		while(accumulator > 0.022222223F) {

			// Example: a 0.05 s frame with an empty accumulator runs two steps and carries about
			// 0.0056 s into the next frame. 6 velocity and 2 position iterations per step.
			world.step(0.022222223F, 6, 2);

			accumulator -= 0.022222223F;
			
			// Queued removals and tasks run only between steps, never inside world.step, where
			// Box2D keeps the world locked against destroying bodies.
			while(!pendingActions.isEmpty()) {
				Runnable runnable = pendingActions.remove(0);
				runnable.run();
			}
			
			// Clears the per-step duplicate guard once the queued removals have run.
			removedBodies.clear();
			
			stepped = true;
		}
		
		// Checked only after a step, since the angle can change only then; the turn ends when the
		// motor is off or the angle has passed the target, and closing both limits at the target
		// locks the field there.
		if(isRotating() && stepped) {
			float angle = joint.getJointAngle() * MathUtils.radiansToDegrees;
			float motorSpeed = joint.getMotorSpeed();
			
			if (motorSpeed == 0.0F || (motorSpeed > 0.0F && angle > targetAngle) || (motorSpeed < 0.0F && angle < targetAngle)) {
				joint.setMotorSpeed(0.0F);
				joint.setLimits(MathUtils.degreesToRadians * targetAngle, MathUtils.degreesToRadians * targetAngle);
				rotating = false;
			}
		}
		
		// Tilt is read only when no shake is sensed this frame.
		if(Gdx.input.isPeripheralAvailable(Peripheral.Accelerometer)) {
			if(!handleShake()) {
				handleTilt();
			}
		}
		
		if(!isGameOver()) {
			
			// Each label is rebuilt only when its value changes, and the change is animated
			// through animateLabel.
			if(score != lastScore) {
				lastScore = score;
				textBuilder.setLength(0);
				ScoreFormatter.appendFormatted(textBuilder, score, groupingSeparator);
				animateLabel(scoreLabel, textBuilder.toString());
			}
			
			// Remaining seconds, rounded; e.g. 125.4 shows "2:05". The label and the time bar's
			// fill turn red at 30 seconds or less.
			int remaining = (int)Math.rint(timeLimit - elapsed);
			
			if(remaining != lastRemaining) {
				lastRemaining = remaining;
				textBuilder.setLength(0);
				// A negative remainder shows with a leading minus, e.g. -3 gives "-0:03".
				if (remaining < 0) textBuilder.append('-');
				remaining = Math.abs(remaining);
				int minutes = remaining / 60;
				int seconds = remaining % 60;
				textBuilder.append(minutes).append(':');
				if (seconds < 10) textBuilder.append('0');
				textBuilder.append(seconds);
				Color color = remaining <= 30 ? Color.RED : Color.WHITE;
				remainLabel.setColor(color);
				animateLabel(remainLabel, textBuilder.toString());
				((NinePatchDrawable)timeBar.getStyle().knobBefore).getPatch().setColor(color);
				timeBar.setRange(0.0f, timeLimit);
				
				if (remaining < 10 && highScore == -111) {
					// Get the high score for the current difficulty level.
					highScore = game.getSettings().getScore(difficulty, 0);
				}
			}
			
			// Elapsed time is formatted the same way, and the time bar is set from elapsed so it
			// fills as time passes.
			int elapsedSeconds = (int)Math.rint(elapsed);
			
			if(elapsedSeconds != lastElapsedSeconds) {
				lastElapsedSeconds = elapsedSeconds;
				textBuilder.setLength(0);
				if (elapsedSeconds < 0) textBuilder.append('-');
				elapsedSeconds = Math.abs(elapsedSeconds);
				int minutes = elapsedSeconds / 60;
				int seconds = elapsedSeconds % 60;
				textBuilder.append(minutes).append(':');
				if (seconds < 10) textBuilder.append('0');
				textBuilder.append(seconds);
				animateLabel(elapsedLabel, textBuilder.toString());
				timeBar.setValue(elapsed);
			}
			
			if(cleared != lastCleared) {
				lastCleared = cleared;
				textBuilder.setLength(0);
				ScoreFormatter.appendFormatted(textBuilder, cleared, groupingSeparator);
				animateLabel(clearedLabel, textBuilder.toString());
			}
			
			if(bonusLabel != null) {
				// Seconds left in the bonus; e.g. a level-2 bonus started at 30 s, with elapsed at
				// 33.2, gives rint(10 - 3.2) = 7. Nothing is written at 0 or below.
				int bonusRemaining = (int)Math.rint((5f * bonusLevel) - (elapsed - bonusStartTime));
				if(lastBonusRemaining != bonusRemaining) {
					lastBonusRemaining = bonusRemaining;
					if(bonusRemaining > 0) {
						bonusLabel.setText(String.format(game.getString("bonus_mode_msg"), bonusLevel, bonusRemaining));
					}
				}
			}
			
			// The starburst turns 0.5° per rendered frame, so its speed follows the frame rate.
			if (!isPaused() && starburst != null) {
				starburst.rotateBy(0.5f);
			}
		}
		
		// stage.act gets the uncapped delta, so UI actions keep running while the game is paused.
		stage.act(delta);
		
		if(!isGameOver()) {
			
	        // Field and block actors follow their bodies only until the game ends.
	        float angle = fieldBody.getAngle() * MathUtils.radiansToDegrees;
	        outOfBounds.setRotation(angle);
	        playingField.setRotation(angle);
	        
	        // Move each block's actor to its physics body.
	        for(int i = 0; i < activeBodies.size(); i++) {
	        	Body b2dBody = activeBodies.get(i);
	        	Actor block = (Actor)b2dBody.getUserData();

		        if (block != null) {
			        Vector2 position = b2dBody.getPosition();
				    // Body positions are converted back to pixels and offset by the actor's
				    // origin, since the body point is the fixture's centre while the actor is
				    // placed by its lower-left corner.
				    block.setPosition(position.x * 32.0f - block.getOriginX(), position.y * 32.0f - block.getOriginY());
				    block.setRotation(b2dBody.getAngle() * MathUtils.radiansToDegrees);
		        }
	        }
		}
		
		Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
		stage.draw();
	}
	
	/**
	 * Must run before render: creates the world with gravity along -y and sleeping allowed, adds a
	 * background for the difficulty that fills the stage, then builds the field.
	 */
	@Override
	public void show() {
		super.show();
		
		game.logEvent("Start game level=" + this.difficulty.toString());
		
		font = game.getFont(24);
		
		world = new World(new Vector2(0, -9.80665f), true);
		
		Actor background = null;
		
		switch(this.difficulty) {
		case easy:
			// Easy gets plain tiled wood; medium and hard get a WaveImage over tiled water or
			// fire.
			background =  new Image(new TiledDrawable(getAtlas().createSprite("background_wood")));
			break;
		case medium:
			background =  new WaveImage(this, new TiledDrawable(getAtlas().createSprite("background_water")));
			break;
		case hard:
			background =  new WaveImage(this, new TiledDrawable(getAtlas().createSprite("background_fire")));
			break;
		}
		
		stage.addActor(background);
		background.setBounds(0, 0, stage.getWidth(), stage.getHeight());
		// The background shares the name "OutOfBounds" with the dark square around the field.
		background.setName("OutOfBounds");
		
		createPlayingField(stage.getWidth(), stage.getHeight());
	}
	
	/**
	 * Returns a LabelScaleAction with no interpolation.
	 */
	public static LabelScaleAction scaleAction(float scaleX, float scaleY, float duration) {
		return scaleAction(scaleX, scaleY, duration, null);
	}
	
	public static LabelScaleAction scaleAction(float scaleX, float scaleY, float duration, Interpolation interpolation) {
		// Actions.action takes the instance from libGDX's action pool, so target, duration and
		// interpolation are all set afresh on each call.
		LabelScaleAction action = Actions.action(LabelScaleAction.class);
		action.setTargetScale(scaleX, scaleY);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}
	
	/**
	 * Returns the localized description for a difficulty; null for any value other than easy,
	 * medium or hard.
	 */
	public static String getDescription(BlockMadnessGame game, Difficulty difficulty) {
		String description;
		switch(difficulty) {
		case easy:
			description = game.getString("easy_description");
			break;
		case medium:
			description = game.getString("medium_description");
			break;
		case hard:
			description = game.getString("hard_description");
			break;
		default:
			description = null;
		}
		
		return description;
	}
}
