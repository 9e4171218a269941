/*
 * Drives the settings screen and the system service under Robolectric against the local ApiServer
 * store. openSettings starts the launcher, grants permissions and follows the settings deep link,
 * then builds SettingActivity from the intent that link started. The two version tests either
 * publish a release or leave it out before tapping the check-version row. They then read the
 * confirm dialog and the request queued with the shadow DownloadManager, or the latest toast. The
 * last test waits until a server tag reaches the system service, then checks one title with a
 * stored dirty word and one without.
 */
package cn.com.garmetra.system;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.R;
import cn.com.garmetra.lib.base.service.ISystemService;
import cn.com.garmetra.lib.base.service.listener.ResultListener;
import cn.com.garmetra.lib.base.util.NavigationUtil;
import cn.com.garmetra.module.user.ui.activity.SettingActivity;

import com.sina.sngrape.router.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manual version check, tags and the dirty-word check. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest extends SystemTestBase {

    /**
     * The application Robolectric built for this test; its shadow records started activities, and
     * its getString gives the texts the tests wait for.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens settings as the "Mine" page's link does. */
    private Activity openSettings() {
        grantPermissionsAndGoHome(startLauncher());
        // navigateTo must return true, and the started intent's component is checked before the
        // activity is built, so a wrong route fails here and not on a later findViewById.
        assertTrue(NavigationUtil.navigateTo("biubiu://garmetra.com.cn/setting.pg"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist for the
        // clicks that follow.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void checkVersionInSettingsHandsTheNewVersionToDownloadManager() throws Exception {
        byte[] apk = "apk 2.1".getBytes();
        // The bytes sit in the store under this path, and the URL built from the same bucket and
        // path is what the download request must carry at the end.
        ApiServer.store().putObject(Store.IMG_BUCKET, "apk/BiuBiu_2.1.apk", apk, "application/vnd.android.package-archive");
        String url = Store.fileUrl(Store.IMG_BUCKET, "apk/BiuBiu_2.1.apk");
        Activity settings;
        try {
            settings = openSettings();
            // The release is published only after settings is open, so it is the row's check below
            // that has to find it.
            ApiServer.store().setRelease(2018120200L, "2.1", url, false);
            settings.findViewById(R.id.ll_setting_check_version).performClick();
            waitFor(() -> shownDialog() != null && findText(shownDialog().getWindow().getDecorView(),
                    app.getString(R.string.user_setting_version_update_confirm)) != null);
        } finally {
            // In finally, so a failed wait still leaves the store without this release.
            ApiServer.store().clearRelease();
        }
        // Tapping the confirm text in the latest dialog is what hands the file to the download
        // manager.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.user_setting_version_update_confirm));

        // The system download manager takes the download of the new version.
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        // The single confirm tap must have queued exactly one request.
        assertEquals(1, shadowDm.getRequestCount());
        Cursor queued = dm.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        // The request is looked up by the id the download manager gave it, read from the first row
        // of an unfiltered query.
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        queued.close();
        DownloadManager.Request request = shadowDm.getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());
        // The request keeps the stored file's URL and the APK mime type it was stored with.
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType().toString());
    }

    @Test
    public void checkVersionWithoutNewerVersionSaysLatest() {
        Activity settings = openSettings();
        settings.findViewById(R.id.ll_setting_check_version).performClick();
        // No release is set here, so the check should end with the toast carrying the "latest
        // version" string.
        waitFor(() -> app.getString(R.string.user_setting_latest_version).equals(latestToast()));
    }

    @Test
    public void homeLoadsServerTagsAndDirtyWordsAreRefused() {
        // The tag is added before the launcher starts, so the load at home start can include it.
        ApiServer.store().addVideoTag("99", "服务器标签");
        grantPermissionsAndGoHome(startLauncher());
        ISystemService system = Navigator.getInstance().getService(ISystemService.class);
        // Polls the service's tag list until any entry has id "99".
        waitFor(() -> system.getVideoTagInfo().getTagInfos().stream().anyMatch(t -> "99".equals(t.getTagId())));

        ApiServer.store().addDirtyWord("违禁词");
        // Each check is expected to add two entries in order: "success" from onCheckStarted, then
        // the outcome from onError or onPassed.
        List<String> results = new ArrayList<>();
        ResultListener listener = new ResultListener() {
            public void onCheckStarted() {
                results.add("success");
            }

            public void onError(String msg) {
                results.add("error:" + msg);
            }

            public void onPassed() {
                results.add("pass");
            }
        };
        system.checkSensitiveWords("test", "一个违禁词标题", listener);
        waitFor(() -> results.size() == 2);
        // The second entry is the error text naming the stored dirty word found in the title.
        assertEquals("error:内容包含敏感词：违禁词", results.get(1));
        // Cleared so that the second check's entries again land at indexes 0 and 1.
        results.clear();
        system.checkSensitiveWords("test", "正常的标题", listener);
        waitFor(() -> results.size() == 2);
        // A title without the stored word ends in onPassed.
        assertEquals("pass", results.get(1));
    }
}
