/*
 * Persists scores, volume, mute and dialog flags in a libGDX Preferences file chosen by game type,
 * so each variant keeps its own values. getPrefs fetches the Preferences object on first use and
 * reuses it after that. Each difficulty has three ranked slots. Each slot stores a score, a
 * cleared count and a time in epoch seconds, under keys such as "Score.hard.score.0". addScore
 * shifts the lower slots down to make room for a new entry, and every setter flushes at once.
 */
package com.talvenix.android.blockmadness.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.talvenix.android.blockmadness.Difficulty;
import com.talvenix.android.blockmadness.GameType;

public class GameSettings {
    private Preferences prefs;
    private final String prefsName;

    public GameSettings(GameType gameType) {
        // Any type other than BLOCK_MADNESS maps to the "shapetopia" file.
        prefsName = gameType == GameType.BLOCK_MADNESS ? "blockmadness" : "shapetopia";
    }

    public int getTime(Difficulty difficulty, int rank) {
        String key = "Score." + difficulty.toString() + ".time." + rank;
        // A slot that was never written reads as -1.
        return getPrefs().getInteger(key, -1);
    }

    protected Preferences getPrefs() {
        if (prefs == null) {
            prefs = Gdx.app.getPreferences(prefsName);
        }
        return prefs;
    }

    /**
     * Stores the volume
     */
    public void setVolume(float volume) {
        getPrefs().putFloat("volume", volume);
        getPrefs().flush();
    }

    public void addScore(Difficulty difficulty, int score, int cleared) {
        // A score of zero is never recorded and changes nothing.
        if (score == 0) {
            return;
        }

        int index = -1;
        for (int j = 0; j < getMaxScores(); j++) {
            // Rank 0 is the best. Empty slots read as -1, so a positive score always fits once a
            // slot is free, and a tie goes above the existing entry. For example, with stored
            // slots 50, 30 and empty, a score of 30 gets index 1.
            if (score >= getScore(difficulty, j)) {
                index = j;
                break;
            }
        }

        if (index != -1) {
            // The loop runs from the bottom up, so each slot is copied from the one above before
            // that one is overwritten, and the lowest entry drops off. With index 1 and three
            // slots, only slot 2 takes slot 1's values.
            for (int j = getMaxScores() - 1; j > index; j--) {
                String key = "Score." + difficulty.toString() + ".time." + j;
                getPrefs().putInteger(key, getTime(difficulty, j - 1));

                key = "Score." + difficulty.toString() + ".score." + j;
                getPrefs().putInteger(key, getScore(difficulty, j - 1));

                key = "Score." + difficulty.toString() + ".cleared." + j;
                getPrefs().putInteger(key, getCleared(difficulty, j - 1));
            }

            String key = "Score." + difficulty.toString() + ".time." + index;
            // Seconds since the epoch are stored, cast down to an int.
            getPrefs().putInteger(key, (int) (System.currentTimeMillis() / 1000L));
            key = "Score." + difficulty.toString() + ".score." + index;
            getPrefs().putInteger(key, score);
            key = "Score." + difficulty.toString() + ".cleared." + index;
            getPrefs().putInteger(key, cleared);

            // A single flush writes the shifted slots and the new entry together.
            getPrefs().flush();
        }
    }

    public void setMute(boolean mute) {
        getPrefs().putBoolean("mute", mute);
        getPrefs().flush();
    }

    public int getScore(Difficulty difficulty, int rank) {
        String key = "Score." + difficulty.toString() + ".score." + rank;
        return getPrefs().getInteger(key, -1);
    }

    /**
     * If true, then the confirmation dialog will not be shown when you hit the back key to exit the app
     */
    public boolean isIgnoreBackConfirm() {
        return getPrefs().getBoolean("ignorebackconfirm", false);
    }

    public void setIgnoreBackConfirm(boolean ignoreBackConfirm) {
        getPrefs().putBoolean("ignorebackconfirm", ignoreBackConfirm);
        getPrefs().flush();
    }

    public boolean isSoundEnabled() {
        return getPrefs().getBoolean("sound.enabled", true);
    }

    public float getVolume() {
        // The volume is 0.5 until one is stored.
        return getPrefs().getFloat("volume", .5f);
    }

    /**
     * The number of slots per difficulty that addScore fills.
     */
    public int getMaxScores() {
        return 3;
    }

    public int getCleared(Difficulty difficulty, int rank) {
        String key = "Score." + difficulty.toString() + ".cleared." + rank;
        return getPrefs().getInteger(key, -1);
    }

    public boolean isRateAndReviewClicked() {
        return getPrefs().getBoolean("rateandreviewclicked", false);
    }

    public void setRateAndReviewClicked(boolean rateAndReviewClicked) {
        getPrefs().putBoolean("rateandreviewclicked", rateAndReviewClicked);
        getPrefs().flush();
    }

    public boolean isMuted() {
        return getPrefs().getBoolean("mute", false);
    }

}
