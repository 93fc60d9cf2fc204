/*
 * Launches the app through FrameDriver under Robolectric for each test and checks the game loop
 * from outside: the splash fade and menu, the back key on the splash, string lookup, and how sound
 * effects and tones obey the mute and enable switches. Tones are counted through the static sample
 * counter of ShadowRecordingAudioTrack, so that test resets it first.
 */
package com.talvenix.android.blockmadness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.talvenix.android.blockmadness.services.SoundEffect;
import com.talvenix.android.blockmadness.services.SoundPlayer;
import com.talvenix.android.util.MusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

/** The game loop's jobs: splash to menu, back on the splash, localized strings, sounds and tones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class GameLoopTest {

    /**
     * Scans the log items for the tag FlurryAgent; endsWith lets any prefix come before the event
     * name in a message.
     */
    static boolean logged(final String event) {
        for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            if (item.msg.endsWith(event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void splashFadesInLogoThenMenuShows() {
        final FrameDriver driver = FrameDriver.launch();
        driver.frame();
        final SplashScreen splash = (SplashScreen) driver.screen();
        final Actor logo = splash.getRootTable().getChildren().first();
        // 1.2 s is round(1200 / 16) = 75 frames, so the logo's alpha is checked partway through
        // its fade, neither hidden nor fully shown.
        driver.run(1.2f);
        assertTrue(logo.getColor().a > 0.2f && logo.getColor().a < 0.8f);
        assertTrue(driver.runUntil(() -> driver.screen() instanceof MenuScreen, 6f));
        assertTrue(logged("Show main menu"));
        assertNotNull(driver.activity.interstitialAd);
    }

    @Test
    public void backOnSplashExits() {
        final FrameDriver driver = FrameDriver.launch();
        driver.frame();
        // exitStatus refuses the System.exit call and returns its status, so the test survives the
        // exit and can check the finishing activity.
        assertEquals(Integer.valueOf(0), FrameDriver.exitStatus(() -> driver.key(KeyEvent.KEYCODE_BACK)));
        assertTrue(driver.activity.isFinishing());
    }

    @Test
    public void stringsFromDefaultThenLanguageThenCountry() {
        // With locale xx_YY, each key below is resolved at a different level: the default strings,
        // the language-only strings and the country strings; an unknown key comes back wrapped in
        // asterisks.
        Locale.setDefault(new Locale("xx", "YY"));
        final BlockMadnessGame game = FrameDriver.launch().game();
        assertEquals("Play again", game.getString("play_again"));
        assertEquals("About (xx)", game.getString("menu_about"));
        assertEquals("High Scores (xx_YY)", game.getString("menu_high_scores"));
        assertEquals("***no_such_key***", game.getString("no_such_key"));
    }

    @Test
    public void soundEffectsPlayUnlessMutedOrDisabled() {
        final SoundPlayer audio = FrameDriver.launch().game().getAudio();
        // Reads the Robolectric shadow's played-sound list from libGDX's SoundPool to count real
        // plays.
        final SoundPool pool = ReflectionHelpers.getField(Gdx.audio, "soundPool");
        final List<?> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
        audio.preload(SoundEffect.ROTATE);
        audio.playSound(SoundEffect.ROTATE);
        assertEquals(1, played.size());
        audio.setMuted(true);
        audio.playSound(SoundEffect.ROTATE);
        // Unmuting before disabling makes the final count test the enable switch alone.
        audio.setMuted(false);
        audio.setEnabled(false);
        audio.playSound(SoundEffect.SHAKE);
        assertEquals(1, played.size());
    }

    @Test
    public void selectionTonesReachTheAudioDeviceUnlessMuted() throws InterruptedException {
        final MusicPlayer tones = FrameDriver.launch().game().getMusicPlayer();
        ShadowRecordingAudioTrack.samplesWritten.set(0);
        tones.trigger(4, 0.1f);
        // Tones are written on another thread, so this polls for up to 100 × 20 ms = 2 s until the
        // 2205 samples of the 0.1 s trigger arrive.
        for (int n = 0; n < 100 && ShadowRecordingAudioTrack.samplesWritten.get() < 2205; n++) {
            Thread.sleep(20);
        }
        assertEquals(2205, ShadowRecordingAudioTrack.samplesWritten.get());
        tones.setMuted(true);
        tones.trigger(4, 0.1f);
        // A fixed wait is used because nothing should arrive, leaving no count to poll for.
        Thread.sleep(300);
        assertEquals(2205, ShadowRecordingAudioTrack.samplesWritten.get());
    }
}
