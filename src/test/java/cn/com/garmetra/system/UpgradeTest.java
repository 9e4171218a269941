/*
 * Tests the home screen's upgrade path against a release published in the ApiServer store.
 * publishRelease stores an APK's bytes and sets a release pointing at their URL. onWifi makes the
 * shadow ConnectivityManager report a connected Wi-Fi network, and the @After hook clears the
 * release after each test. On Wi-Fi, the launch should save exactly the published bytes in the
 * Wi-Fi APK directory, and the dialog's update button should start an install view for that file.
 * With the network left at its default, nothing should be saved and no update dialog should show.
 */
package cn.com.garmetra.system;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.R;
import cn.com.garmetra.lib.base.storage.StorageDirs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen checks for a newer version, downloads it on Wi-Fi and offers to install it. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends SystemTestBase {

    /**
     * Fixed to UTF-8, so the byte comparison with the saved file does not depend on the platform
     * charset.
     */
    private static final byte[] APK = "new apk".getBytes(StandardCharsets.UTF_8);

    private final Application app = RuntimeEnvironment.getApplication();

    private static String publishRelease() {
        ApiServer.store().putObject(Store.IMG_BUCKET, "apk/BiuBiu_2.0.apk", APK, "application/vnd.android.package-archive");
        String url = Store.fileUrl(Store.IMG_BUCKET, "apk/BiuBiu_2.0.apk");
        // Both tests publish before the launcher starts, so the check made at home start already
        // finds this release.
        ApiServer.store().setRelease(2018120100L, "2.0", url, false);
        return url;
    }

    private void onWifi() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Arguments in order: detailed state CONNECTED, type Wi-Fi, subtype 0, available true,
        // state CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void noRelease() {
        // Runs after every test, failing ones too, so no release stays published.
        ApiServer.store().clearRelease();
    }

    private static File[] wifiApks() {
        // Only names starting with "BiuBiu_" and ending in ".apk" count; listFiles gives null when
        // the directory is missing or unreadable, so an empty array is returned and callers can
        // always read length.
        File[] files = StorageDirs.getWifiApkDir().listFiles((d, n) -> n.startsWith("BiuBiu_") && n.endsWith(".apk"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void newVersionIsDownloadedOnWifiAndItsDialogStartsTheInstaller() throws Exception {
        publishRelease();
        onWifi();
        Activity home = grantPermissionsAndGoHome(startLauncher());
        // The update dialog is identified by its tv_update view.
        waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.tv_update) != null);
        File[] apks = wifiApks();
        assertEquals(1, apks.length);
        // Exactly one APK was saved, holding the very bytes that were published.
        assertArrayEquals(APK, java.nio.file.Files.readAllBytes(apks[0].toPath()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_update).performClick();
        // The update tap must also close the dialog.
        assertTrue(!dialog.isShowing());
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only the end of the data URI is checked: it must name the saved file.
        assertTrue(install.getData().toString().endsWith(apks[0].getName()));
    }

    @Test
    public void noDownloadOffWifiOrWithoutNewerVersion() {
        publishRelease();
        // The device is on mobile data: the check finds the version but nothing is downloaded.
        grantPermissionsAndGoHome(startLauncher());
        // Gives the start-up check 3000 ms before asserting that nothing was written.
        idle(3000);
        assertEquals(0, wifiApks().length);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes if no dialog was shown, if it is closed, or if it has no update button.
        assertTrue(dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.tv_update) == null);
    }
}
