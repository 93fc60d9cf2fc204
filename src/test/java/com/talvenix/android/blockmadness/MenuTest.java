/*
 * Launches the game to its main menu and drives it with FrameDriver taps and keys, checking what
 * reaches the Android side. That includes started intents, the banner's parent, Flurry events
 * counted from log lines under the FlurryAgent tag, and the activity's interstitial bookkeeping.
 * cards walks the stage tree in child order to find the difficulty buttons, and textsFrom reads a
 * dialog's labels from its title on. The two assert helpers take the next started intent, so each
 * check follows its own tap. The last tests call AndroidLauncher methods directly for interstitial
 * pacing, banner listener logging, the installer check and network state.
 */
package com.talvenix.android.blockmadness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.talvenix.android.blockmadness.services.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Main menu jobs (cards, high scores, Play Games, about, back) and the platform's ads, analytics and rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MenuTest {

    private static FrameDriver menu() {
        final FrameDriver driver = FrameDriver.launch();
        // Waits up to 8 s of frames, which covers the start-up screens before the menu.
        assertTrue(driver.runUntilShown(MenuScreen.class, 8f));
        return driver;
    }

    private static int count(final String event) {
        int n = 0;
        for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            // Only an exact 'logEvent: ' plus name message counts; any longer message for the same
            // event does not match.
            n += item.msg.equals("logEvent: " + event) ? 1 : 0;
        }
        return n;
    }

    /** The difficulty cards' pictures, easy to hard. */
    private static List<Actor> cards(final Actor actor, final List<Actor> found) {
        // A matching button is not searched inside; other groups are walked depth first, so the
        // list keeps child order.
        if (actor instanceof MenuScreen.MenuImageButton) {
            found.add(actor);
        } else if (actor instanceof Group) {
            for (final Actor child : ((Group) actor).getChildren()) {
                cards(child, found);
            }
        }
        return found;
    }

    /** The stage's texts from the last label showing the given text on. */
    private static List<String> textsFrom(final FrameDriver driver, final String first) {
        final List<String> texts = driver.stageTexts();
        // lastIndexOf picks the newest copy of the title, since the menu under the dialog can show
        // the same text: the High Scores button lies beneath the High Scores dialog title.
        return texts.subList(texts.lastIndexOf(first), texts.size());
    }

    private static void assertOpened(final FrameDriver driver, final String url) {
        final Intent intent = shadowOf(driver.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void assertStartedForResult(final FrameDriver driver, final String action) {
        final ShadowActivity.IntentForResult started = shadowOf(driver.activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // Both Play Games screens must be started for a result with request code 9002.
        assertEquals(9002, started.requestCode);
    }

    @Test
    public void cardPictureStartsGameWithBannerAndMenuRemovesIt() {
        final FrameDriver driver = menu();
        // Index 1 is the second card, Medium.
        driver.tap(cards(((MenuScreen) driver.screen()).stage.getRoot(), new ArrayList<Actor>()).get(1));
        assertTrue(driver.runUntilShown(GameScreen.class, 3f));
        final GameScreen game = (GameScreen) driver.screen();
        assertEquals(Difficulty.medium, game.difficulty);
        // During a game the AdView sits in adLayout; after the return to the menu it has no
        // parent.
        assertSame(driver.activity.adLayout, driver.activity.adView.getParent());
        assertTrue(GameLoopTest.logged("Start game level=medium"));
        assertFalse(GameLoopTest.logged("Ads: failure notified"));

        assertTrue(driver.runUntil(() -> game.started, 10f));
        // Back asks for confirmation, and Yes leaves for the menu.
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.tap(driver.withText("Yes"));
        assertTrue(driver.runUntil(() -> driver.screen() instanceof MenuScreen, 3f));
        assertNull(driver.activity.adView.getParent());
        // Two menu shows: one at launch and one on the return.
        assertEquals(2, count("Show main menu"));
    }

    @Test
    public void highScoresListTopThreePerDifficultyThenClose() {
        final FrameDriver driver = menu();
        final GameSettings scores = driver.game().getSettings();
        // Easy gets four scores but lists only its top three by score: 1,234,567, then 5,000, then
        // 900, which drops 20. Numbers are shown with grouping separators, e.g. 1500 cleared as
        // 1,500.
        scores.addScore(Difficulty.easy, 900, 12);
        scores.addScore(Difficulty.easy, 1234567, 1500);
        scores.addScore(Difficulty.easy, 20, 1);
        scores.addScore(Difficulty.easy, 5000, 40);
        scores.addScore(Difficulty.hard, 42, 3);
        driver.tap(driver.withText("High Scores"));
        final SimpleDateFormat format = new SimpleDateFormat(driver.game().getString("high_score_format"));
        final String[] dates = new String[4];
        for (int i = 0; i < 3; i++) {
            // Times are stored in seconds and turned into milliseconds here; index i follows the
            // score rank, so dates[0] belongs to 1,234,567.
            dates[i] = format.format(new Date(scores.getTime(Difficulty.easy, i) * 1000L));
        }
        dates[3] = format.format(new Date(scores.getTime(Difficulty.hard, 0) * 1000L));
        // Each row is date, score, cleared; Medium has no entries and shows its empty text.
        assertEquals(Arrays.asList("High Scores", "Easy", dates[0], "1,234,567", "1,500", dates[1], "5,000", "40",
                dates[2], "900", "12", "Medium", "No scores yet", "Hard", dates[3], "42", "3", "Close"),
                textsFrom(driver, "High Scores"));

        driver.tap(driver.withText("Close"));
        assertNull(((MenuScreen) driver.screen()).activeDialog);
        // The labels leave the stage a little after activeDialog is cleared, within 1 s of frames.
        assertTrue(driver.runUntil(() -> !driver.stageTexts().contains("No scores yet"), 1f));
    }

    @Test
    public void playServicesSignInThenLeaderboardsAndAchievements() {
        final PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        final FrameDriver driver = menu();
        // gameHelper.c() reads false before the High Scores tap and true after it. The tap then
        // opens the leaderboards screen instead of the local dialog, so activeDialog stays null.
        assertFalse(driver.activity.gameHelper.c());

        driver.tap(driver.withText("High Scores"));
        assertTrue(driver.activity.gameHelper.c());
        assertStartedForResult(driver, "com.google.android.gms.games.VIEW_LEADERBOARDS");
        assertNull(((MenuScreen) driver.screen()).activeDialog);
        driver.tap(driver.withText("Achievements"));
        assertStartedForResult(driver, "com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    @Test
    public void aboutShowsVersionsAndCreditsAndOpensLinks() throws Exception {
        final FrameDriver driver = menu();
        driver.tap(driver.withText("About"));
        final String version = driver.activity.getPackageManager().getPackageInfo(driver.activity.getPackageName(), 0).versionName;
        // The Flurry line takes its version from the library at run time; the libGDX line is fixed
        // text.
        assertEquals(Arrays.asList("About", "Block Madness", "Version " + version, driver.game().getString("about_copyright"),
                "Thanks to", "V 1.6.5\nGame framework by libGDX", "Box2D", "Physics by Box2D",
                FlurryAgent.getReleaseVersion() + "\nAnalytics by Flurry", "Media credits", "Close"),
                textsFrom(driver, "About"));

        // The game's name and the media credits entry each open a page with ACTION_VIEW.
        driver.tap(driver.withText("Block Madness"));
        assertOpened(driver, "http://www.studio.example/blockmadness/");
        driver.tap(driver.withText("Media credits"));
        assertOpened(driver, "http://www.studio.example/blockmadness/media/");
    }

    @Test
    public void backClosesDialogElseExits() {
        final FrameDriver driver = menu();
        driver.tap(driver.withText("About"));
        final MenuScreen menu = (MenuScreen) driver.screen();
        assertNotNull(menu.activeDialog);
        // exitStatus runs the key press and gives null when nothing exits; the first back only
        // closes the dialog.
        assertNull(FrameDriver.exitStatus(() -> driver.key(KeyEvent.KEYCODE_BACK)));
        assertNull(menu.activeDialog);
        assertFalse(driver.activity.isFinishing());
        // With no dialog open, back exits with status 0 and finishes the activity.
        assertEquals(Integer.valueOf(0), FrameDriver.exitStatus(() -> driver.key(KeyEvent.KEYCODE_BACK)));
        assertTrue(driver.activity.isFinishing());
    }

    @Test
    public void interstitialOnEverySecondLoadedRequestAtMostOncePerFiveMinutes() {
        final FrameDriver driver = menu();
        // One interstitial has already been received by the time the menu shows.
        assertEquals(1, count("Interstitial: ad received"));
        final AndroidLauncher launcher = driver.activity;
        final int[] runs = {0};
        final Runnable action = () -> runs[0]++;
        // without window focus the game runs the action at once and asks the platform nothing
        launcher.onWindowFocusChanged(false);
        assertFalse(driver.game().showInterstitial(action));
        // interstitialCounter stays 0, so the request made without focus is not counted.
        assertEquals(0, (int) ReflectionHelpers.getField(launcher, "interstitialCounter"));
        launcher.onWindowFocusChanged(true);
        // request 1 runs at once; inside the five minutes the game asks nothing and runs at once
        assertFalse(driver.game().showInterstitial(action));
        assertFalse(driver.game().showInterstitial(action));
        // 3 = the request without focus plus both focused requests, each run at once.
        assertEquals(3, runs[0]);
        // a replacement load leaves no ad loaded: request 2 runs at once
        launcher.loadInterstitial();
        assertFalse(launcher.postAfterInterstitial(action));
        assertEquals(4, runs[0]);
        assertTrue(driver.runUntil(() -> count("Interstitial: ad received") == 2, 1f));
        // request 3 with a loaded ad: shown, the action waits until it closes
        assertTrue(launcher.postAfterInterstitial(action));
        assertEquals(4, runs[0]);
        // Dropping the network makes the next load fail; the wait needs both the held action to
        // run (5) and one failure to be logged.
        FrameDriver.setNetwork(null);
        assertTrue(driver.runUntil(() -> runs[0] == 5 && count("Interstitial: failure notified") == 1, 1f));
        // without a loaded ad every request runs at once; a new load starts only when none is in flight
        assertFalse(launcher.postAfterInterstitial(action));
        assertFalse(launcher.postAfterInterstitial(action));
        // 7: both requests ran at once. The failure count then goes only from 1 to 2, so the
        // second request started no new load while the first was in flight.
        assertEquals(7, runs[0]);
        assertTrue(driver.runUntil(() -> count("Interstitial: failure notified") == 2, 1f));
        // a replaced load's failure leaves the current ad, which loads and is shown
        launcher.loadInterstitial();
        FrameDriver.setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
        // The network returns before this second load, which is received; the replaced load still
        // fails, giving three receipts and three failures.
        launcher.loadInterstitial();
        assertTrue(driver.runUntil(() -> count("Interstitial: ad received") == 3 && count("Interstitial: failure notified") == 3, 1f));
        assertTrue(launcher.postAfterInterstitial(action));
    }

    @Test
    public void bannerFailureAndClickAreLogged() {
        // There is no network from the start, so the banner's load fails once a game shows it.
        FrameDriver.setNetwork(null);
        final FrameDriver driver = menu();
        driver.tap(cards(((MenuScreen) driver.screen()).stage.getRoot(), new ArrayList<Actor>()).get(0));
        assertTrue(driver.runUntil(() -> GameLoopTest.logged("Ads: failure notified"), 2f));
        // The banner's AdListener is read from the AdView's adListener field and called by hand,
        // as an ad click leaving the app would call it.
        final AdListener listener = ReflectionHelpers.getField(driver.activity.adView, "adListener");
        listener.onAdLeftApplication();
        assertTrue(GameLoopTest.logged("Ads: click notified"));
    }

    @Test
    public void purchaseNeedsPlayStoreInstallAndNetworkFollowsDevice() {
        final FrameDriver driver = FrameDriver.launch();
        final BlockMadnessGame game = driver.game();
        final PackageManager packages = driver.activity.getPackageManager();
        final String name = driver.activity.getPackageName();
        assertFalse(game.isPurchased());
        // isPurchased reads the installer on each call: the Play Store and the other Google
        // installer named here count, while any other installer does not, and neither does no
        // installer.
        packages.setInstallerPackageName(name, "com.android.vending");
        assertTrue(game.isPurchased());
        packages.setInstallerPackageName(name, "com.google.android.feedback");
        assertTrue(game.isPurchased());
        packages.setInstallerPackageName(name, "com.example.store");
        assertFalse(game.isPurchased());

        // Network state follows FrameDriver.setNetwork: available by default, and not for a
        // disconnected NetworkInfo or for null.
        assertTrue(game.isNetworkAvailable());
        FrameDriver.setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.DISCONNECTED));
        assertFalse(game.isNetworkAvailable());
        FrameDriver.setNetwork(null);
        assertFalse(game.isNetworkAvailable());
    }
}
