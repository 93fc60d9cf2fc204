package com.talvenix.android.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Plays generated tones on an audio device. The samples are written on a background thread, so
 * trigger() returns at once; tones queue up and play one after another.
 */
public class MusicPlayer {
    private static final int SAMPLE_RATE = 22050;
    /** Pitch of note 0 in Hz; each note above it is a semitone higher. */
    private static final float BASE_FREQUENCY = 220f;

    private final AudioDevice device = Gdx.audio.newAudioDevice(SAMPLE_RATE, true);
    private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MusicPlayer");
            thread.setDaemon(true);
            return thread;
        }
    });
    private float volume = 1f;
    private boolean enabled = true;
    private boolean muted = false;

    /**
     * Plays a sine tone of the given note for the given seconds; nothing when disabled or muted.
     */
    public void trigger(int note, float seconds) {
        if (!enabled || muted) {
            return;
        }
        final float frequency = BASE_FREQUENCY * (float) Math.pow(2, note / 12.0);
        final float amplitude = 0.5f * volume;
        final int count = (int) (seconds * SAMPLE_RATE);
        writer.execute(new Runnable() {
            @Override
            public void run() {
                float[] samples = new float[count];
                // 10 ms fades at both ends keep the tone from clicking.
                int fade = SAMPLE_RATE / 100;
                for (int i = 0; i < count; i++) {
                    float envelope = Math.min(1f, Math.min(i, count - 1 - i) / (float) fade);
                    samples[i] = amplitude * envelope * (float) Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE);
                }
                device.writeSamples(samples, 0, count);
            }
        });
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Frees the device once the queued tones are written.
     */
    public void release() {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                device.dispose();
            }
        });
        writer.shutdown();
    }
}
