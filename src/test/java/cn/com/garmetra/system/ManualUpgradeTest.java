/*
 * Serves a release from the API replacement, opens Settings through the app's navigation, taps the
 * version check and confirms the dialog. It then acts as the system: it writes the file the
 * DownloadManager request names, marks the request successful and broadcasts completion, after
 * which an install prompt for that file must be started. The check runs twice on the same page,
 * and the request count must grow by one each time. Without a release the page shows the
 * latest-version toast and starts no download and no activity. The @After step clears the served
 * release.
 */
package cn.com.garmetra.system;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.R;
import cn.com.garmetra.lib.base.util.NavigationUtil;
import cn.com.garmetra.module.user.ui.activity.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "check for new version" in Settings downloads the release through the system's DownloadManager. */
@RunWith(RobolectricTestRunner.class)
public class ManualUpgradeTest extends SystemTestBase {

    private static final byte[] APK = "new apk".getBytes(StandardCharsets.UTF_8);

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noRelease() {
        ApiServer.store().clearRelease();
    }

    private SettingActivity openSettings() {
        grantPermissionsAndGoHome(startLauncher());
        // The route is checked by the intent it started: that must name SettingActivity, which is
        // then built and set up from the same intent.
        assertTrue(NavigationUtil.navigateTo("biubiu://garmetra.com.cn/setting.pg"));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
    }

    /** The id of the download the app queued last (the system's DownloadManager numbers them). */
    private static long queuedId(ShadowDownloadManager downloads) {
        // Scans ids from 100 down to 0 and returns the highest one that has a request, so on the
        // second check it finds the newer download; ids above 100 are outside the scan.
        for (long id = 100; id >= 0; id--) {
            if (downloads.getRequest(id) != null) {
                return id;
            }
        }
        throw new AssertionError("nothing queued");
    }

    @Test
    public void newVersionIsDownloadedByTheSystemAndThenOfferedForInstall() throws Exception {
        ApiServer.store().putObject(Store.IMG_BUCKET, "apk/BiuBiu_2.0.apk", APK, "application/vnd.android.package-archive");
        String url = Store.fileUrl(Store.IMG_BUCKET, "apk/BiuBiu_2.0.apk");
        ApiServer.store().setRelease(2018120100L, "2.0", url, false);
        SettingActivity settings = openSettings();

        // A second check, as for a later release once the first is installed, is offered for install too.
        for (int check = 1; check <= 2; check++) {
            settings.findViewById(R.id.ll_setting_check_version).performClick();
            // The wait lasts until the shown dialog has the confirm button, so a dialog without it
            // is not taken for the upgrade prompt.
            waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.btn_dialog_confirm) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.btn_dialog_confirm).performClick();
            assertFalse(dialog.isShowing());

            // The system downloads what the request names to the file it names, then reports completion.
            ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
            // The shadow keeps every request, so the count is 1 on the first pass and 2 on the
            // second.
            assertEquals(check, downloads.getRequestCount());
            long id = queuedId(downloads);
            DownloadManager.Request request = downloads.getRequest(id);
            assertEquals(url, shadowOf(request).getUri().toString());
            assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());
            File apk = new File(shadowOf(request).getDestination().getPath());
            assertTrue(apk.getName().endsWith(".apk"));
            assertTrue(apk.getParent().endsWith("check_apk"));
            // Nothing is downloaded here: the folder is made, the APK bytes are written where the
            // request points and the request is marked successful before the broadcast, so the app
            // finds a finished file.
            apk.getParentFile().mkdirs();
            Files.write(apk.toPath(), APK);
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // The idle lets the app's completion receiver run and start the install prompt.
            idle(100);

            Intent install = shadowOf(app).getNextStartedActivity();
            assertNotNull("no install prompt", install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The install intent must point at the file just written, matched by its name.
            assertTrue(install.getData().toString().endsWith(apk.getName()));
        }
    }

    @Test
    public void withoutNewerVersionSettingsSaysItIsTheLatest() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.ll_setting_check_version).performClick();
        waitFor(() -> settings.getString(R.string.user_setting_latest_version).equals(latestToast()));
        // With no newer release nothing may be queued and nothing started, not even the install
        // prompt.
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
