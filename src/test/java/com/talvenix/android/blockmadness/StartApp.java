package com.talvenix.android.blockmadness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric (not part of `mvn test`): `mvn test -Dtest=StartApp
 * [-Dseconds=N]` launches AndroidLauncher at 480x800, accepts the EULA, draws frames for N seconds
 * and prints the app's log lines, then the current screen and the texts on its stage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {
    @Test
    public void run() {
        final FrameDriver driver = FrameDriver.launch();
        driver.run(Float.parseFloat(System.getProperty("seconds", "6")));
        for (final ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("FlurryAgent") || item.type >= android.util.Log.ERROR) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        System.out.println("Screen: " + driver.screen().getClass().getSimpleName());
        for (final String text : driver.stageTexts()) {
            System.out.println("  " + text);
        }
    }
}
