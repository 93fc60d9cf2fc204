/*
 * Declares the services the shared game code asks of its host platform. These cover connectivity
 * and environment queries, banner and interstitial ads, analytics events, opening links and
 * exiting, and game-service sign-in, leaderboards and achievements. MenuScreen calls the ads,
 * analytics and game-service parts of this through its game object.
 */
package com.talvenix.android.blockmadness;

/** Communication mechanism between the generic game and the platform
 * specific framework.
 */
public interface AppBridge {
    GameType getGameType();

    boolean isNetworkConnected();

    boolean isAdblockerInstalled();

    String getVersionName();

    int getBannerHeight();

    String getAnalyticsVersion();

    boolean isPlayServicesAvailable();

    boolean postAfterInterstitial(Runnable runnable);

    void exitApp();

    void logEvent(String name);

    void openUrl(String url);

    void hideBanner();

    void showBanner(GameCallbacks callbacks);

    void showAchievements();

    void submitScore(Difficulty difficulty, long score);

    void unlockAchievement(int jewelCount);

    boolean isSignedIn();

    void showLeaderboard(Difficulty difficulty);

    void showAllLeaderboards();

    void loadInterstitial();
}
