/*
 * Draws an Image through a shader compiled from two GLSL asset files, passing a phase that
 * advances with raw frame time and the amplitude as the waveData uniform. The drawable is drawn
 * waveAmplitude pixels larger on every side than the actor's bounds. After each draw the batch is
 * flushed and its shader reset so later actors draw normally. dispose releases the shader.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;

/** An image that is drawn through a wave shader. */
class WaveImage extends Image implements Disposable {
    final GameScreen screen;
    private final ShaderProgram shader;
    /** Margin in pixels drawn around the image, also passed to the shader */
    private final float waveAmplitude;
    private final float waveSpeed;
    /**
     * Phase in radians, kept at or below 2π by draw.
     */
    private float wavePhase;

    public WaveImage(GameScreen screen, Drawable drawable) {
        super(drawable);
        this.screen = screen;
        this.waveAmplitude = 32;
        this.waveSpeed = 1.5f;
        this.wavePhase = 0.0f;

        String vertexShaderSource = Gdx.files.internal("shaders/vertexShader.glsl").readString();
        String fragmentShaderSource = Gdx.files.internal("shaders/fragmentShader.glsl").readString();
        shader = new ShaderProgram(vertexShaderSource, fragmentShaderSource);
    }

    @Override
    public void dispose() {
        if (shader != null) {
            shader.dispose();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Without a shader the image is drawn the normal Image way, with no wave or margin.
        if (shader == null) {
            super.draw(batch, parentAlpha);
            return;
        }

        // Move the wave around
        wavePhase += waveSpeed * Gdx.graphics.getRawDeltaTime();
        while (wavePhase > MathUtils.PI2) {
            wavePhase -= MathUtils.PI2;
        }

        batch.setShader(shader);
        shader.setUniformf("waveData", wavePhase, waveAmplitude);

        // Draw the image enlarged by the wave amplitude on every side.
        Drawable drawable = getDrawable();
        validate();
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // A 100 x 50 image at scale 1 is drawn at x - 32, y - 32 with size 164 x 114.
        drawable.draw(batch, getX() - waveAmplitude, getY() - waveAmplitude,
                getScaleX() * getImageWidth() + waveAmplitude * 2.0f,
                getScaleY() * getImageHeight() + waveAmplitude * 2.0f);

        // Flushes sprites queued under the wave shader before the shader is reset, so they still
        // draw with the wave.
        batch.flush();
        batch.setShader(null);
    }
}
