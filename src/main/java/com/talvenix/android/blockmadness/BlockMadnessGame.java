/*
 * Holds state and resources shared by every screen and forwards platform actions to the AppBridge.
 * The shared state covers the SpriteBatch, Skin, cached fonts and atlases, localized strings,
 * settings, and the sound and music players. The forwarded actions include leaderboards,
 * achievements, ads, network and ad-blocker queries, and exit. setScreen() does not switch screens
 * directly: it starts a FadeTransition, which render() advances each frame and which calls
 * superSetScreen() at the fade's midpoint. create() must run before getSettings(), getAudio() or
 * getMusicPlayer() return anything. The batch, skin and strings are built on first request, and
 * dispose() releases the caches after the current screen is hidden.
 */
package com.talvenix.android.blockmadness;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.TimeUtils;
import com.talvenix.android.blockmadness.services.GameSettings;
import com.talvenix.android.blockmadness.services.SoundPlayer;
import com.talvenix.android.ui.SkinLoader;
import com.talvenix.android.util.MusicPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

public class BlockMadnessGame extends Game {
    /**
     * Keyed by point size; each entry is a font looked up in the skin.
     */
    private final HashMap<Integer, BitmapFont> fontCache = new HashMap<Integer, BitmapFont>();
    /**
     * Keyed by file path; atlases stay loaded until disposeAtlas() or dispose().
     */
    private final HashMap<String, TextureAtlas> atlasCache = new HashMap<String, TextureAtlas>();
    private final AppBridge platform;
    private SpriteBatch batch;
    private GameSettings settings;
    private SoundPlayer audio;
    private boolean paused = false;
    private MusicPlayer musicPlayer;
    private boolean interstitialEnabled = true;
    /**
     * Time of the last interstitial in epoch milliseconds. Starting at 0 lets the first request
     * pass the five-minute gap.
     */
    private long lastInterstitialTime = 0;
    private Skin skin;
    private BitmapFont defaultFont = null;
    private HashMap<String, String> strings = null;
    /**
     * Non-null while a fade is running. The transition clears it when it finishes, and setScreen()
     * ignores requests until then.
     */
    ScreenTransition transition = null;

    public BlockMadnessGame(final AppBridge platform) {
        this.platform = platform;
    }

    /**
     * Adds key=value pairs from one file to strings, overwriting keys loaded earlier. A file that
     * cannot be opened makes the reader throw GdxRuntimeException, and the method returns with
     * nothing added.
     */
    private void loadStringFile(final String locale) {
        final String filename = "l10n/uistrings_" + locale;
        final FileHandle h = Gdx.files.internal(filename);
        BufferedReader in;
        try {
            in = h.reader(1024);
        } catch (final GdxRuntimeException e) {
            return;
        }

        // An IOException ends reading silently, keeping the keys read so far.
        try {
            while (true) {
                String line = in.readLine();
                if (line == null) {
                    break;
                }
                line = line.trim();
                // Lines starting with # and blank lines are skipped.
                if (!line.startsWith("#") && line.length() != 0) {
                    // Lines without an = sign, or with nothing on one side of it, give fewer than
                    // two tokens and are logged and skipped. For example, "title=" gives one
                    // token.
                    StringTokenizer st = new StringTokenizer(line, "=");
                    if (st.countTokens() < 2) {
                        Gdx.app.error("l10n", "....invalid line: " + line);
                        continue;
                    }
                    final String key = st.nextToken().trim();
                    // An empty delimiter set returns the rest of the line, including the leading
                    // =, which substring(1) drops, so values may contain = signs. For example, "a
                    // = b=c" maps a to "b=c". Literal backslash-n sequences become real newlines.
                    final String value = st.nextToken("").substring(1).trim();
                    strings.put(key, value.replace("\\n", "\n"));
                }
            }
        } catch (final IOException e) {
        } finally {
            try {
                in.close();
            } catch (final IOException ee) {
            }
        }
    }

    /**
     * Loads from least to most specific, so for German in Austria, uistrings_de overrides
     * uistrings_default and uistrings_de_AT overrides both.
     */
    private void loadLocalizedStrings() {
        strings = new HashMap<String, String>();
        loadStringFile("default");

        final Locale locale = Locale.getDefault();
        final String language = locale.getLanguage();
        final String country = locale.getCountry();
        if (language != null && language.length() > 0) {
            loadStringFile(language);
            if (country != null && country.length() > 0) {
                loadStringFile(language + "_" + country);
            }
        }
    }

    /**
     * Looks up the skin font named "Roboto" + size + "-font" (size 24 gives "Roboto24-font") and
     * caches it. Skin.getFont() throws if the skin has no such font.
     */
    public BitmapFont getFont(final int size) {
        BitmapFont font;

        if (fontCache.containsKey(size)) {
            font = fontCache.get(size);
        } else {
            font = getSkin().getFont("Roboto" + size + "-font");
            fontCache.put(size, font);
        }

        return font;
    }

    public GameSettings getSettings() {
        return settings;
    }

    public void showLeaderboard(final Difficulty difficulty) {
        platform.showLeaderboard(difficulty);
    }

    public void submitScore(final Difficulty difficulty, final long score) {
        platform.submitScore(difficulty, score);
    }

    public void openUrl(final String url) {
        platform.openUrl(url);
    }

    /**
     * Persists the flag and applies it to both the sound and the music player.
     */
    public void setMuted(final boolean value) {
        this.getSettings().setMute(value);
        this.getAudio().setMuted(value);
        this.getMusicPlayer().setMuted(value);
    }

    public boolean showInterstitial(final Runnable callback) {
        long now = TimeUtils.millis();
        // at most one interstitial every five minutes, and none while the window has no focus
        if (!interstitialEnabled || now - lastInterstitialTime < 300000L) {
            // Here the callback still runs at once, so the caller never waits. For
            // example, last at 1,000,000 ms and now 1,200,000 ms gives 200,000 < 300,000, so the
            // interstitial is skipped.
            if (callback != null) {
                callback.run();
            }
            return false;
        } else {
            // Records the time before asking the platform, and hands the callback to it; the
            // result is whatever postAfterInterstitial() returns.
            lastInterstitialTime = now;
            return platform.postAfterInterstitial(callback);
        }
    }

    public SoundPlayer getAudio() {
        return audio;
    }

    public void unlockAchievement(final int jewelCount) {
        platform.unlockAchievement(jewelCount);
    }

    public void logEvent(final String event) {
        platform.logEvent(event);
    }

    public void setInterstitialEnabled(final boolean isInterstitialEnabled) {
        this.interstitialEnabled = isInterstitialEnabled;
    }

    /**
     * Loads an atlas on first request and returns the same instance afterwards. Release it through
     * disposeAtlas(), so the cache never keeps a disposed atlas.
     */
    public TextureAtlas getAtlas(final String path) {
        TextureAtlas atlas;

        if (atlasCache.containsKey(path)) {
            atlas = atlasCache.get(path);
        } else {
            atlas = new TextureAtlas(path);
            atlasCache.put(path, atlas);
        }

        return atlas;
    }

    public MusicPlayer getMusicPlayer() {
        return musicPlayer;
    }

    /**
     * The error log level suppresses Gdx.app.debug output, such as the messages from BaseScreen's
     * checks. Settings are built first because both players are configured from them.
     */
    @Override
    public void create() {
        Gdx.app.setLogLevel(Application.LOG_ERROR);
        settings = new GameSettings(getGameType());
        audio = new SoundPlayer();
        audio.setVolume(settings.getVolume());
        audio.setEnabled(settings.isSoundEnabled());
        audio.setMuted(settings.isMuted());
        musicPlayer = new MusicPlayer();
        musicPlayer.setVolume(settings.getVolume());
        musicPlayer.setEnabled(settings.isSoundEnabled());
        musicPlayer.setMuted(settings.isMuted());
    }

    /**
     * Removing the entry makes a later getAtlas() load the file again.
     */
    public void disposeAtlas(final String path) {
        if (atlasCache.containsKey(path)) {
            atlasCache.get(path).dispose();
            atlasCache.remove(path);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Game.dispose() hides the current screen first, so BaseScreen disposes its stage before the
     * batch and skin it uses are released below.
     */
    @Override
    public void dispose() {
        super.dispose();
        audio.dispose();
        musicPlayer.release();
        for (final String key : atlasCache.keySet()) {
            atlasCache.get(key).dispose();
        }
        for (final Integer key : fontCache.keySet()) {
            final BitmapFont font = fontCache.get(key);
            if (font != defaultFont) {
                font.dispose();
            }
        }
        if (skin != null) {
            skin.dispose();
        }
        if (batch != null) {
            batch.dispose();
        }
    }

    /**
     * Loads all string files on the first call. A missing key is logged and shown as, for example,
     * "***dialog_network***".
     */
    public String getString(final String key) {
        if (strings == null) {
            loadLocalizedStrings();
        }

        String string = strings.get(key);
        if (string == null) {
            Gdx.app.error("l10n", "***** key not found: " + key);
            string = "***" + key + "***";
        }

        return string;
    }

    public void exitGame() {
        // Gdx.app.exit() only schedules the exit, so exitApp() still runs.
        Gdx.app.exit();
        platform.exitApp();
    }

    public GameType getGameType() {
        return platform.getGameType();
    }

    public boolean isBlockMadness() {
        return getGameType() == GameType.BLOCK_MADNESS;
    }

    public boolean isShapetopia() {
        return getGameType() == GameType.SHAPETOPIA;
    }

    public String getVersionName() {
        return platform.getVersionName();
    }

    public void showAds() {
        platform.showBanner(new GameCallbacks() {
            @Override
            public void onBannerClicked() {
                logEvent("Ads: click notified");
            }

            @Override
            public void onBannerFailed() {
                logEvent("Ads: failure notified");
            }

            @Override
            public void onBannerLoaded() {
            }
        });
    }

    public void hideAds() {
        platform.hideBanner();
    }

    public int getBannerHeight() {
        return platform.getBannerHeight();
    }

    public boolean isPurchased() {
        return platform.isSignedIn();
    }

    public boolean isNetworkAvailable() {
        return platform.isNetworkConnected();
    }

    public boolean isAdblockerDetected() {
        return platform.isAdblockerInstalled();
    }

    public void loadInterstitial() {
        platform.loadInterstitial();
    }

    /**
     * Ignored while the splash screen is current. Otherwise it sets paused, which makes
     * setScreen() drop requests and makes a running transition pause the screen it switches to.
     */
    @Override
    public void pause() {
        if (!(getScreen() instanceof SplashScreen)) {
            paused = true;
            audio.stopAll();
            super.pause();
        }
    }

    public String getAnalyticsVersion() {
        return platform.getAnalyticsVersion();
    }

    public void openMarketPage() {
        openUrl("market://details?id=com.example.android." + (isBlockMadness() ? "blockmadness" : "shapetopia"));
    }

    /**
     * The current screen draws first and the fade is drawn over it.
     */
    @Override
    public void render() {
        super.render();
        if (transition != null) {
            transition.update();
        }
    }

    /**
     * The first resize installs the splash screen with no fade, because it goes straight to the
     * base setScreen().
     */
    @Override
    public void resize(final int width, final int height) {
        if (getScreen() == null) {
            super.setScreen(new SplashScreen(this));
        }
        super.resize(width, height);
    }

    /**
     * The flag is cleared only after the current screen has been resumed.
     */
    @Override
    public void resume() {
        super.resume();
        paused = false;
    }

    public Skin getSkin() {
        if (skin == null) {
            skin = SkinLoader.load();
        }
        return skin;
    }

    /**
     * Requests made while paused or during a fade are dropped, not queued. A null screen is
     * applied at once; any other screen starts a 1.2-second fade and becomes current after 0.6
     * seconds.
     */
    @Override
    public void setScreen(final Screen screen) {
        if (!isPaused() && transition == null) {
            if (screen == null) {
                super.setScreen(screen);
            } else {
                transition = new FadeTransition(this, screen, 1.2f);
            }
        }
    }

    /**
     * Created on first use and shared by every screen's stage; only dispose() releases it.
     */
    public SpriteBatch getBatch() {
        if (batch == null) {
            batch = new SpriteBatch();
        }
        return batch;
    }

    public boolean isPlayServicesAvailable() {
        return platform.isPlayServicesAvailable();
    }

    public void showAllLeaderboards() {
        platform.showAllLeaderboards();
    }

    public void showAchievements() {
        platform.showAchievements();
    }

    /**
     * Lets ScreenTransition perform the real switch without re-entering the overriding
     * setScreen().
     */
    void superSetScreen(final Screen screen) {
        super.setScreen(screen);
    }
}
