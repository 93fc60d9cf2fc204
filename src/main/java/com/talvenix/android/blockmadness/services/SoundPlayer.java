/*
 * Loads sound effects on demand into an ObjectCache keyed by effect and plays them at one shared
 * volume. On a cache miss, playSound and preload both create the Sound from the effect's internal
 * path and put it in the cache. The player registers itself as the cache's listener, and its
 * releaseSound callback disposes the Sound it receives. Playback needs enabled set and muted
 * unset, while stopAll and dispose go through the cached sounds.
 */
package com.talvenix.android.blockmadness.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.talvenix.android.util.CacheListener;
import com.talvenix.android.util.ObjectCache;

public class SoundPlayer implements Disposable, CacheListener<SoundEffect, Sound> {
    private float volume = 1f;
    private boolean enabled = true;
    private boolean muted = false;
    private final ObjectCache<SoundEffect, Sound> cache = new ObjectCache<SoundEffect, Sound>(10);

    public SoundPlayer() {
        cache.setListener(this);
    }

    public void stopAll() {
        for (Sound s : cache.values()) {
            s.stop();
        }
    }

    /**
     * Sets the volume for the sound effects
     */
    public void setVolume(float volume) {
        // Values outside the range are not clamped: 1.2 throws and leaves the current volume
        // unchanged.
        if (volume < 0f || volume > 1f) {
            throw new IllegalArgumentException("The volume must be inside the range: [0,1]");
        }

        this.volume = volume;
    }

    public void preload(SoundEffect effect) {
        Sound sound = cache.get(effect);
        if (sound == null) {
            FileHandle file = Gdx.files.internal(effect.getPath());
            sound = Gdx.audio.newSound(file);
            cache.put(effect, sound);
        }
    }

    @Override
    public void releaseSound(SoundEffect key, Sound value) {
        value.dispose();
    }

    /**
     * Enables/disables the playing of sound effects
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Plays once the specified mFx
     */
    public void playSound(SoundEffect effect) {
        // When the player is disabled or muted, nothing is loaded either, so the cache does not
        // grow.
        if (enabled && !muted) {
            Sound sound = cache.get(effect);
            if (sound == null) {
                FileHandle file = Gdx.files.internal(effect.getPath());
                sound = Gdx.audio.newSound(file);
                cache.put(effect, sound);
            }

            // The volume in effect at the moment of the call applies, so a later setVolume does
            // not change sounds already playing.
            sound.play(volume);
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public void dispose() {
        for (Sound s : cache.values()) {
            s.stop();
            s.dispose();
        }
    }
}
