/*
 * Starts the app as from its icon and checks that the launcher hands over to the home screen once
 * every permission is granted, using the base class's launcher and permission flow.
 */
package cn.com.garmetra;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.garmetra.module.homepage.ui.activity.HomeActivity;

import static org.junit.Assert.assertTrue;

/** The app starts, asks for its permissions and opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest extends AppTestBase {

    @Test
    public void grantingPermissionsOpensHomeAfterTwoSeconds() {
        Activity launcher = startLauncher();
        Activity home = grantPermissionsAndGoHome(launcher);
        // The launcher must have finished itself by the time it started the home screen.
        assertTrue(launcher.isFinishing());
        assertTrue(home instanceof HomeActivity);
    }
}
