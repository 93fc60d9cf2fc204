package com.talvenix.android.blockmadness;

/** Communication mechanism between the generic game and the platform
 * specific framework.
 */
public interface AppBridge {
    GameType getScores();

    boolean isBlockMadnessEdition();

    boolean hasCircleTiles();

    String getFlavor();

    int getSelectedLevel();

    String hideLoading();

    boolean dismissDialogs();

    /**
     * Each platform implements this. Callers should not assume the runnable has already run when
     * this returns.
     */
    boolean postAfterInterstitial(Runnable runnable);

    void hideBanner();

    void logEvent(String name);

    void openUrl(String url);

    void saveState();

    void setPlayMode(GameCallbacks callbacks);

    void restartGame();

    void submitScore2(Difficulty difficulty, long seed);

    void showToast(int messageId);

    boolean isSignedIn();

    void showLeaderboard(Difficulty difficulty);

    void exitApp();

    void getVersionName();
}
