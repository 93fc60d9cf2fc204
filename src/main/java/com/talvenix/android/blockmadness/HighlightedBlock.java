/*
 * A block actor that plays an animation, marks itself when selected, shows its score multiplier,
 * and can hit-test against its physics fixtures. The constructor picks a highlight sprite by block
 * kind; each sprite is created on GameScreen when first needed and then shared by every block of
 * that kind. draw replaces Image's drawing: it swaps in the current animation frame and draws the
 * region. When the block is in game.blocks, it also draws the highlight and the block's 1-based
 * place in the chain. Circles and bombs ignore rotation.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import util.text.ScoreFormatter;

/** A BlockImage variant which handles highlighting and rotating */
class HighlightedBlock extends BlockImage {
    final Animation animation;
    final String blockName;
    final boolean circle;
    final boolean block;
    final boolean parallelogram;
    final boolean flipped;
    final boolean triangle;
    /**
     * The body whose fixtures hit() tests, for modes other than Block Madness.
     */
    final Body body;
    private final Animation frames;
    private final boolean noRotate;
    /**
     * Shared with every block of the same kind; it is null for kinds that have no highlight
     * sprite.
     */
    private final Sprite highlight;
    private final Vector2 tmpPoint;
    private final GlyphLayout layout;
    
    HighlightedBlock(GameScreen game, TextureRegion texture, int multiplier,
            Animation animation, String blockName, boolean isCircle, boolean isBlock,
            boolean isParallelogram, boolean isFlipped, boolean isTriangle,
            Body body) {
        super(game, texture, multiplier);
        this.animation = animation;
        this.blockName = blockName;
        this.circle = isCircle;
        this.block = isBlock;
        this.parallelogram = isParallelogram;
        this.flipped = isFlipped;
        this.triangle = isTriangle;
        this.body = body;
        frames = this.animation;
        // True for circles and bombs but never for the jewel, so a jewel flagged as a circle still
        // rotates.
        noRotate = !"Jewel:Jewel".equals(this.blockName) && (this.circle || "Bomb".equals(this.blockName));
        // The checks go jewel, square block, circle, parallelogram, triangle, and the first match
        // wins. Each shared sprite is sized to one block.
        if (this.game.jewelsEnabled && "Jewel:Jewel".equals(blockName)) {
            if (this.game.jewelHighlight == null) {
                this.game.jewelHighlight = this.game.getAtlas().createSprite("jewel_hilight");
                this.game.jewelHighlight.setSize(this.game.blockSize, this.game.blockSize);
            }
            highlight = this.game.jewelHighlight;
        } else if (isBlock) {
            if (this.game.blockHighlight == null) {
                this.game.blockHighlight = this.game.getAtlas().createSprite("block_hilight");
                this.game.blockHighlight.setSize(this.game.blockSize, this.game.blockSize);
            }
            highlight = this.game.blockHighlight;
        } else if (isCircle) {
            if (this.game.circleHighlight == null) {
                this.game.circleHighlight = this.game.getAtlas().createSprite("circle_hilight");
                this.game.circleHighlight.setSize(this.game.blockSize, this.game.blockSize);
            }
            highlight = this.game.circleHighlight;
        } else if (isParallelogram) {
            // Flipped and unflipped parallelograms keep separate shared sprites, because flip
            // changes the sprite itself. Both are 1.5 blocks wide.
            if (isFlipped) {
                if (this.game.flippedParallelogramHighlight == null) {
                    this.game.flippedParallelogramHighlight = this.game.getAtlas().createSprite("parallelogram_hilight");
                    this.game.flippedParallelogramHighlight.setSize(this.game.blockSize * 1.5f, this.game.blockSize);
                    this.game.flippedParallelogramHighlight.flip(true, false);
                }
                highlight = this.game.flippedParallelogramHighlight;
            } else {
                if (this.game.parallelogramHighlight == null) {
                    this.game.parallelogramHighlight = this.game.getAtlas().createSprite("parallelogram_hilight");
                    this.game.parallelogramHighlight.setSize(this.game.blockSize * 1.5f, this.game.blockSize);
                }
                highlight = this.game.parallelogramHighlight;
            }
        } else if (isTriangle) {
            if (this.game.triangleHighlight == null) {
                this.game.triangleHighlight = this.game.getAtlas().createSprite("triangle_hilight");
                this.game.triangleHighlight.setSize(this.game.blockSize, this.game.blockSize);
                // Sets the origin at x = blockSize / 2 and y = blockSize − (blockSize / 2) / cos
                // 30°. With blockSize 64 that is 64 − 32 / 0.866 ≈ 27.05.
                this.game.triangleHighlight.setOrigin(this.game.blockSize / 2, this.game.blockSize -
                        this.game.blockSize / 2 /
                        MathUtils.cosDeg(30.0f));
            }
            highlight = this.game.triangleHighlight;
        } else {
            highlight = null;
        }
        tmpPoint = new Vector2();
        layout = new GlyphLayout();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Drawable drawable = getDrawable();
        // Only a plain TextureRegionDrawable has its region swapped for the frame at
        // game.elapsed. Subclasses and other drawables keep their image.
        if (frames != null && drawable != null && drawable.getClass() == TextureRegionDrawable.class) {
            ((TextureRegionDrawable) drawable).setRegion((TextureRegion) frames.getKeyFrame(game.elapsed));
        }
        
        // Lays the image out first, so the imageX, imageY and size read below are current.
        validate();

        Color color = getColor();
        // Multiplying by parentAlpha lets fades on parent actors show through in this block.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        float x = getX();
        float y = getY();
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        float imageX = getImageX();
        float imageY = getImageY();
        float imageWidth = getImageWidth();
        float imageHeight = getImageHeight();

        if (drawable != null) {
            if (drawable.getClass() == TextureRegionDrawable.class) {
                TextureRegion region = ((TextureRegionDrawable) drawable).getRegion();
                float rotation = getRotation();
        
                // Fast path with no scale or rotation. The highlight uses the same rectangle, so
                // it sits exactly over the block.
                if (scaleX == 1 && scaleY == 1 && rotation == 0) {
                    batch.draw(region,
                            x + imageX, y + imageY,
                            imageWidth, imageHeight);
                    if (game.blocks.contains(this)) {
                        batch.draw(highlight,
                                x + imageX, y + imageY,
                                imageWidth, imageHeight);
                    }
                } else {
                    // The origin is given relative to the image offset, so the region and the
                    // highlight turn about the actor's origin.
                    batch.draw(region,
                            x + imageX, y + imageY,
                            getOriginX() - imageX, getOriginY() - imageY,
                            imageWidth, imageHeight,
                            scaleX, scaleY, rotation);
                    if (game.blocks.contains(this)) {
                        batch.draw(highlight,
                                x + imageX, y + imageY,
                                getOriginX() - imageX, getOriginY() - imageY,
                                imageWidth, imageHeight,
                                scaleX, scaleY, rotation);
                    }
                }
            } else {
                // Other drawables are drawn only at their scaled size, without rotation.
                drawable.draw(batch, x + imageX, y + imageY, imageWidth * scaleX, imageHeight * scaleY);
                if (game.blocks.contains(this)) {
                    batch.draw(highlight,
                            x + imageX, y + imageY,
                            imageWidth * scaleX, imageHeight * scaleY);
                }
            }
        }
        
        // Example: the third block in the chain shows "3", centred on its origin.
        if (game.blocks.contains(this)) {
            // Draw the selection order for blocks in selection
            game.textBuilder.setLength(0);
            ScoreFormatter.appendNumber(game.textBuilder, game.blocks.indexOf(this) + 1);
            String text = game.textBuilder.toString();
            Color labelColor = getColor();
            game.font.setColor(labelColor.r, labelColor.g, labelColor.b,
                    labelColor.a * parentAlpha);
            layout.setText(game.font, text);
            game.font.draw(batch, layout,
                    x + getOriginX() - layout.width / 2,
                    y + getOriginY() + layout.height / 2);
            // Resets the shared font's color to the actor color without the parentAlpha factor, so
            // later text is not drawn faded.
            game.font.setColor(labelColor.r, labelColor.g, labelColor.b, labelColor.a);
        } else if (game.bonusesEnabled && getMultiplier() != 1 && getName() != null && !"Jewel:Jewel".equals(blockName) &&
                !game.isGameOver()) {  // Don't draw items with a 1 multiplier
            // Draw the multiplier seen by the player for blocks not in selection
            game.textBuilder.setLength(0);
            // Shows, e.g., "x3" for multiplier 3. Hidden for multiplier 1, unnamed actors, the jewel, and
            // after game over.
            game.textBuilder.append("x");
            ScoreFormatter.appendNumber(game.textBuilder, getMultiplier());
            String text = game.textBuilder.toString();
            Color labelColor = getColor();
            game.font.setColor(labelColor.r, labelColor.g, labelColor.b,
                    labelColor.a * parentAlpha);
            layout.setText(game.font, text);
            game.font.draw(batch, layout,
                    x + getOriginX() - layout.width / 2,
                    y + getOriginY() + layout.height / 2);
            game.font.setColor(labelColor.r, labelColor.g, labelColor.b, labelColor.a);
        }
    }
    
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // In Block Madness mode, the image rectangle is the hit area. Otherwise the local point is
        // converted to stage and then world units and tested against each fixture, so a point
        // inside the image but outside the body's shapes misses.
        if (game.game.isBlockMadness()) {
            return super.hit(x, y, touchable);
        } else {
            if (touchable && getTouchable() != Touchable.enabled) return null;
            tmpPoint.set(x, y);
            localToStageCoordinates(tmpPoint);
            // Stage units to physics world units
            tmpPoint.scl(0.03125f);
            Array<Fixture> fixtures = body.getFixtureList();
            for (int i = 0; i < fixtures.size; ++i) {
                if (fixtures.get(i).testPoint(tmpPoint)) return this;
            }
        }
        return null;
    }
    
    @Override
    public void setRotation(float degrees) {
        // Blocks flagged noRotate drop every rotation, so physics updates can't turn them.
        if (!noRotate) super.setRotation(degrees);
    }
}
