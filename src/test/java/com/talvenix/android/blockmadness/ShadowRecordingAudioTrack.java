/*
 * Counts the 16-bit samples written to any AudioTrack, so tests need no audio hardware.
 */
package com.talvenix.android.blockmadness;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

/** Host stand-in for the speaker: counts the 16-bit samples written to any AudioTrack. */
@Implements(AudioTrack.class)
public class ShadowRecordingAudioTrack extends ShadowAudioTrack {
    /**
     * All tracks share this total, and nothing here resets it.
     */
    static final AtomicInteger samplesWritten = new AtomicInteger();

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        // The size is the number of shorts written, and returning it reports the whole buffer as
        // written.
        samplesWritten.addAndGet(size);
        return size;
    }
}
