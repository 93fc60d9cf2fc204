/*
 * Handles touch input on one block and turns it into a scored chain. touchDown starts a selection
 * on the pressed block, or sets off a bomb. touchDragged adds matching blocks that the pointer
 * passes over, and touchUp scores and removes the chain through commitSelection. The selection is
 * the shared game.blocks list, so every block's listener and each block's draw code see the same
 * chain. selectedName is the name that new blocks must match. Points come from a capped,
 * Fibonacci-like table indexed by how many blocks exceed game.iconCount. A scoring commit queues a
 * SpawnTask in game.pendingActions unless the game is over.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.StringTokenizer;

import util.text.ScoreFormatter;
import com.talvenix.android.blockmadness.services.SoundEffect;

/** Block selection InputListener */
class BlockSelectionListener extends InputListener {
    /**
     * One listener per block. The shared selection state lives in game.blocks; selectedName is
     * the name the drag must keep matching, and null means no drag is active.
     */
    final GameScreen game;
    final Body pressedBody;
    final BlockImage pressedBlock;
    private String selectedName = null;
    /**
     * Scratch vector that BombBlastTask reuses for each ray's end point, so no vector is allocated
     * per ray.
     */
    final Vector2 tmpPoint = new Vector2();
    /**
     * Requires game.blockCapacity >= 2, because entries 0 and 1 are written unconditionally.
     */
    private int[] fibCache = null;  // Built once, on first use
    /**
     * One style per listener, built from the 32-size font, for the score popups this listener
     * shows.
     */
    private final Label.LabelStyle labelStyle;
    
    BlockSelectionListener(GameScreen game, Body pressedBody, BlockImage pressedBlock) {
        this.game = game;
        this.pressedBody = pressedBody;
        this.pressedBlock = pressedBlock;
        labelStyle = new Label.LabelStyle(game.getFont(32), Color.WHITE);
    }
    
    /**
     * Builds the table once: 1, 2, 3, 5, 8 and so on, each entry capped at 50,000,000. An index
     * below zero reads entry 0, and an index past the end reads the last entry. Example: index 3
     * returns 5.
     */
    private int fibonacci(int index) {
        if (fibCache == null) {
            fibCache = new int[game.blockCapacity];
            fibCache[0] = 1;
            fibCache[1] = 2;
            for (int i = 2; i < game.blockCapacity; ++i) {
                // Fib score counts have a maximum of 50,000,000
                fibCache[i] = Math.min(50000000, fibCache[i - 1] + fibCache[i - 2]);
            }
        }
        // A negative index comes up when fewer than iconCount blocks are selected. An example is
        // the bomb popup for a small blast, which then scores 1 times the multiplier.
        if (index < 0) {
            return fibCache[0];
        } else if (index >= game.blockCapacity) {
            return fibCache[game.blockCapacity - 1];
        } else {
            return fibCache[index];
        }
    }
    
    /**
     * Plays the cue only if something was selected. It then cancels each block's endless pulse and
     * sets alpha back to 1 before emptying the list; without clearActions the pulse would keep
     * running on deselected blocks.
     */
    private void clearSelection() {
        if (game.blocks.size() > 0) {
            game.game.getMusicPlayer().trigger(0, 0.3f);
        }
        for (int i = 0; i < game.blocks.size(); ++i) {
            Actor actor = game.blocks.get(i);
            actor.clearActions();
            actor.addAction(Actions.alpha(1));
        }
        game.blocks.clear();
        selectedName = null;
    }
    
    /**
     * Uses the same capped formula as commitSelection, based on the current selection size, so it
     * must run before the selection is cleared. The label is centred on the given point, then
     * pulled back inside the stage. Example: a label 100 wide at popupX 20 starts at max(0, -30) =
     * 0.
     */
    final void showScorePopup(float popupX, float popupY, int multiplier) {
        // Pop the score accrued
        int score = (int) Math.min(50000000L,
                (long) multiplier * fibonacci(game.blocks.size() - game.iconCount));
        game.textBuilder.setLength(0);
        ScoreFormatter.appendFormatted(game.textBuilder, score, game.groupingSeparator);
        Label scoreLabel = new Label(game.textBuilder, labelStyle);
        scoreLabel.setFontScale(2);
        popupX = Math.max(0, popupX - scoreLabel.getPrefWidth() / 2);
        if (popupX + scoreLabel.getPrefWidth() > game.stage.getWidth()) {
            popupX = game.stage.getWidth() - scoreLabel.getPrefWidth();
        }
        popupY = Math.max(0, popupY - scoreLabel.getHeight() / 2);
        if (popupY + scoreLabel.getHeight() > game.stage.getHeight()) {
            popupY = game.stage.getHeight() - scoreLabel.getHeight();
        }
        scoreLabel.setPosition(popupX, popupY);
        scoreLabel.setTouchable(Touchable.disabled);
        // Grows and fades together over 2 seconds, then removes itself so finished popups don't
        // pile up on the stage.
        scoreLabel.addAction(Actions.sequence(
                Actions.parallel(GameScreen.scaleAction(0.5f, 0.5f, 2f), Actions.fadeOut(2)),
                Actions.removeActor(scoreLabel)));
        game.stage.addActor(scoreLabel);
    }
    
    /**
     * The music cue index rises with the chain length. The forever pulse between half and full
     * alpha runs until clearSelection or touchUp cancels it.
     */
    private void select(BlockImage block) {
        game.game.getMusicPlayer().trigger(game.blocks.size() + 1, 0.15f);
        game.blocks.add(block);
        block.addAction(Actions.forever(Actions.sequence(
            Actions.alpha(0.5f, 0.7f),
            Actions.alpha(1, 0.7f))));
    }
    
    /**
     * Scores only when at least iconCount blocks are selected, but always empties the
     * selection. converging is true for a drag. The bomb path passes false: block multipliers are
     * skipped and the caller shows the popup.
     */
    void commitSelection(boolean converging) {
        // Below iconCount nothing is scored, removed or spawned; the list is still emptied at the
        // end.
        if (game.blocks.size() >= game.iconCount) {
            // Example: iconCount 3, five selected blocks and multiplier 6 give 6 × fibonacci(2) =
            // 6 × 3 = 18 points. The same case adds min(6, 10) × 2 = 12 to timeLimit. The long
            // arithmetic and the cap keep the product from overflowing int.
            int multiplier = game.bonusLevel;
            // Multiply in each selected block's multiplier
            if (game.bonusesEnabled && converging) {
                for (int i = 0; i < game.blocks.size(); ++i) {
                    // The multiplier is the product, e.g. bonusLevel 1 with blocks x2 and x3 gives
                    // 6.
                    multiplier *= game.blocks.get(i).getMultiplier();
                }
            }
            // Fib score counts have a maximum of 50,000,000
            game.score += (int) Math.min(50000000L,
                    (long) multiplier * fibonacci(game.blocks.size() - game.iconCount));
            game.timeLimit += Math.min(multiplier, 10) * (game.blocks.size() - game.iconCount);
            // Score popup and sound effects
            if (converging) {
                // The popup is anchored at the origin point of the last block added to the chain.
                Actor actor = game.blocks.get(game.blocks.size() - 1);
                float popupX = actor.getX() + actor.getOriginX();
                float popupY = actor.getY() + actor.getOriginY();
                showScorePopup(popupX, popupY, multiplier);
    
                // Only the first block's name is checked, and the chain length is passed on as the
                // jewel count.
                if (game.jewelsEnabled && "Jewel:Jewel".equals(game.blocks.get(0).getName())) {
                    int jewelCount = game.blocks.size();
                    game.game.unlockAchievement(jewelCount);
                    game.game.getAudio().playSound(SoundEffect.APPLAUSE);
                    game.startBonusMode(jewelCount);
                }
            }
            // Capture and destroy the bodies
            for (int i = 0; i < game.blocks.size(); ++i) {
                // A null body is skipped, so it is neither counted in cleared nor passed to
                // removeBlock.
                Body body = game.blocks.get(i).getBody();
                if (body != null) {
                    game.cleared += 1;
                    game.removeBlock(body);
                }
            }
            if (!game.isGameOver()) {
                game.pendingActions.add(new SpawnTask(this));
            }
        }
        // This runs on every path, including short chains that scored nothing, so the next touch
        // starts empty.
        game.blocks.clear();
        selectedName = null;
    }
    
    /**
     * Splits both names on ":" into a color and a shape. A touched name without exactly two parts,
     * such as "Bomb", never matches. Exact mode wants the same name, or a "*" color with the same
     * shape; color mode wants "*" or the same color; shape mode wants the same shape; with no mode
     * flag set the result is false.
     */
    private boolean matchesSelection(Actor actor) {
        boolean result = false;
        StringTokenizer tokenizer = new StringTokenizer(actor.getName(), ":");
        if (tokenizer.countTokens() == 2) {
            // Individual name pieces
            String color1 = tokenizer.nextToken();
            String shape1 = tokenizer.nextToken();
            tokenizer = new StringTokenizer(selectedName, ":");
            String color2 = tokenizer.nextToken();
            String shape2 = tokenizer.nextToken();
            if (game.matchExact) {
                // An exact match, or a wildcard color with the same shape
                result = ("*".equals(color1) && shape2.equals(shape1)) ||
                        selectedName.equals(actor.getName());
            } else if (game.matchColor) {
                // A color match triggers a color mode match
                result = "*".equals(color1) || color2.equals(color1);
            } else if (game.matchShape) {
                // A shape match triggers a shape mode match
                result = shape2.equals(shape1);
            }
        }
        return result;
    }
    
    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Returns true only when a normal chain starts; in scene2d that routes the drag and up
        // events to this listener. Nothing happens while the game is over or paused, when the body
        // is already removed, or when the block has no name.
        boolean result = false;
        if (!game.isGameOver() && !game.isPaused() &&
                !game.removedBodies.contains(pressedBody) &&
                pressedBlock.getName() != null) {
            clearSelection();

            selectedName = pressedBlock.getName();
            // Wildcard blocks can join a chain in matchesSelection, but they cannot start one.
            if ("*:Square".equals(selectedName) || "*:Circle".equals(selectedName) ||
                    "*:Parallelogram".equals(selectedName) || "*:Triangle".equals(selectedName)) {
                // Wildcard blocks can't start a selection
                selectedName = null;
            } else if ("Bomb".equals(selectedName)) {
                // The bomb path never starts a drag. The explosion is centred on the bomb, sized
                // to one block and grown fivefold over 0.5 s, and only then does BombBlastTask
                // pick the blocks to clear.
                Body body = pressedBlock.getBody();
                if (body != null) {
                    game.game.getAudio().playSound(SoundEffect.BOMB_EXPLODE);
                    Vector2 position = body.getWorldCenter();
                    Image exploding = new Image(game.explosionSprite);
                    exploding.setOrigin(exploding.getWidth() / 2, exploding.getHeight() / 2);
                    exploding.setPosition(pressedBlock.getX() + pressedBlock.getOriginX() -
                            exploding.getWidth() / 2,
                            pressedBlock.getY() + pressedBlock.getOriginY() -
                            exploding.getHeight() / 2);
                    // The scale that makes the explosion sprite exactly one block wide, whatever
                    // its texture size.
                    final float targetScale = game.blockSize / exploding.getWidth();
                    exploding.addAction(Actions.sequence(
                            Actions.scaleTo(targetScale, targetScale),
                            Actions.scaleTo(targetScale * 5, targetScale * 5, 0.5f),
                            Actions.run(new BombBlastTask(this, position, body)),
                            Actions.fadeOut(1.5f),
                            Actions.removeActor(exploding)));
                    game.stage.addActor(exploding);
                }
                selectedName = null;
            } else if (game.jewelsEnabled && "Jewel:Jewel".equals(selectedName) && game.isBonusMode()) {
                selectedName = null;
            } else {
                select(pressedBlock);
                result = true;
            }
        }
        
        return result;
    }
    
    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        // Drags matter only while a chain is active; selectedName is null otherwise.
        if (selectedName != null) {
            if (game.isGameOver()) {
                clearSelection();
            } else {
                Actor actor = game.stage.hit(event.getStageX(),
                        event.getStageY(), true);
                // Hitting the playing-field background changes nothing, so passing over gaps
                // between blocks neither extends nor breaks the chain.
                if (actor != null && !"PlayingField".equals(actor.getName())) {
                    if (actor == null || actor.getName() == null ||
                            "OutOfBounds".equals(actor.getName()) ||
                            "Bomb".equals(actor.getName()) ||
                            !matchesSelection(actor)) {
                        // Not in bounds or selectable
                        clearSelection();
                        if (game.shakeTaskEnabled) {
                            game.shake();
                        }
                    } else {
                        // A new block is appended, and hovering over the newest block again does
                        // nothing. Returning to any earlier block breaks the chain. The cast
                        // assumes that every named actor that matches is a BlockImage.
                        if (!game.blocks.contains(actor)) {
                            select((BlockImage) actor);
                        } else if (game.blocks.get(game.blocks.size() - 1) != actor) {
                            // Dragged back onto an earlier block
                            clearSelection();
                            if (game.shakeTaskEnabled) {
                                game.shake();
                            }
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // scene2d calls this only after touchDown returned true. It stops every block's pulse and
        // then commits, which also empties a chain too short to score.
        if (game.isGameOver()) {
            clearSelection();
        } else {
            for (int i = 0; i < game.blocks.size(); ++i) {
                Actor actor = game.blocks.get(i);
                actor.clearActions();
                actor.addAction(Actions.alpha(1));
            }
            commitSelection(true);
        }
    }
}
