/*
 * Builds AndroidLauncher with Robolectric and checks its start-up work under different screen
 * qualifiers. The tests cover the size check on the default screen, the EULA dialog and the
 * preference that records acceptance per version code, the layout holding the libGDX surface view,
 * the banner height chosen by screen width, and whether gameHelper exists. launch runs the full
 * create, start and resume setup. click presses a button on the latest dialog and idles the main
 * looper, so work posted by the button runs before the asserts.
 */
package com.talvenix.android.blockmadness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch jobs: screen size check, EULA, the game view in the ad layout, banner size, Play Games helper. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static AndroidLauncher launch() {
        return Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    }

    private static void click(final int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void narrowScreenShowsToastAndFinishes() {
        // An activity finished in onCreate is never resumed.
        AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).create().get();
        // This test has no qualifiers, so the default Robolectric screen counts as too small;
        // adLayout stays null.
        assertEquals(activity.getString(R.string.screen_too_small), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(activity.adLayout);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void eulaAcceptIsStoredAndNotAskedAgain() throws Exception {
        AndroidLauncher activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        assertEquals("Block Madness V" + info.versionName, shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("END USER LICENSE AGREEMENT\n"));
        click(DialogInterface.BUTTON_POSITIVE);
        // Acceptance is stored under 'eula_' plus the version code, so a new version code asks
        // again; the second launch finds the key and shows no dialog.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("eula_" + info.versionCode, false));
        assertFalse(activity.isFinishing());

        // Clearing the recorded dialog means that any dialog found afterwards comes from the
        // second launch.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void eulaRejectFinishesAndAsksAgain() {
        AndroidLauncher activity = launch();
        click(DialogInterface.BUTTON_NEGATIVE);
        // Rejecting finishes the activity and stores nothing, so the next launch asks again.
        assertTrue(activity.isFinishing());

        ShadowAlertDialog.reset();
        // The dialog check below sees only this launch's dialog, since reset cleared the first
        // one.
        launch();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void gameViewSitsInAdLayoutWithBannerForWidth() {
        AndroidLauncher activity = launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        RelativeLayout layout = (RelativeLayout) content.getChildAt(0);
        assertTrue(layout.getChildAt(0) instanceof GLSurfaceView20);
        // FULL_BANNER (468x60) at 480 dp, density 1
        assertEquals(60, activity.getBannerHeight());
        // No com.google.android.gms package is installed here, so no gameHelper is made.
        assertNull(activity.gameHelper);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void wideScreenTakesLeaderboardAndPlayServicesBringGameHelper() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        AndroidLauncher activity = launch();
        // At 800 dp the banner is 90 high, against 60 at 480 dp.
        assertEquals(90, activity.getBannerHeight());
        assertNotNull(activity.gameHelper);
    }
}
