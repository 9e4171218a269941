/*
 * Exercises the settings screen and the forced sign-out, reaching settings through its app link
 * from the home screen. Logout is checked locally through the user service and on the ApiServer,
 * whose store must forget the token; clear cache must delete a planted file and reset the size
 * label. The last test invalidates the token on the server only, then sends an action that needs
 * the session, so the app learns of it from the response and must sign out, start login and close
 * the open profile edit screen.
 */
package cn.com.garmetra.user;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import apiserver.ApiServer;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.lib.base.util.NavigationUtil;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.ui.activity.AboutActivity;
import cn.com.garmetra.module.user.ui.activity.LoginActivity;
import cn.com.garmetra.module.user.ui.activity.SettingActivity;
import cn.com.garmetra.module.user.ui.activity.UserInfoEditActivity;
import cn.com.garmetra.lib.config.params.RequestParams;
import cn.com.garmetra.service.user.storage.UserCacheManager;

import cn.com.garmetra.lib.base.storage.StorageDirs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (log out, clear cache, agreements, about) and the forced re-login, which closes the profile edit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends UserTestBase {

    /**
     * Starts from the launcher each time and asserts the route was accepted before building the
     * activity from the intent it started.
     */
    private SettingActivity openSettings() {
        grantPermissionsAndGoHome(startLauncher());
        assertTrue(NavigationUtil.navigateTo("biubiu://garmetra.com.cn/setting.pg"));
        return open(SettingActivity.class, nextStarted());
    }

    @Test
    public void logoutEndsSessionOnServerAndLocally() {
        IUserService users = login("13800000001");
        // Read before logout, because the server check afterwards needs the token that logout
        // clears locally.
        String token = UserCacheManager.getUserPrefs().getUserToken();
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.tv_setting_logout).performClick();
        // Checked straight after the click, so the local sign-out does not wait for the server.
        assertFalse(users.isLogin());
        assertEquals("退出登录成功", latestToast());
        waitFor(() -> ApiServer.store().uidForToken(token) == null);
    }

    @Test
    public void clearCacheDeletesCacheFolder() throws Exception {
        SettingActivity settings = openSettings();
        // Plants a file in the cache folder so that its removal proves the folder was cleared.
        File cached = new File(StorageDirs.getCacheDir(), "old.tmp");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.tv_setting_clear_cache).performClick();
        // Both conditions must hold in the same poll: the file gone and the label showing the
        // zero-size text.
        waitFor(() -> !cached.exists() && settings.getString(R.string.user_0_M).contentEquals(
                ((android.widget.TextView) settings.findViewById(R.id.tv_setting_clear_cache)).getText()));
    }

    @Test
    public void agreementsAndAboutOpen() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.ll_setting_user_agent).performClick();
        Intent agreement = nextStarted();
        // Only the path ending is checked, so the configured host does not matter here.
        assertTrue(agreement.getStringExtra("url").endsWith("/agreement/index.html"));
        settings.findViewById(R.id.ll_setting_about).performClick();
        // The about screen is read from the settings activity's own started list, not the
        // application's, because the activity starts it directly rather than through a route.
        Intent about = shadowOf(settings).getNextStartedActivity();
        AboutActivity page = open(AboutActivity.class, about);
        assertFalse(page.isFinishing());
    }

    @Test
    public void sessionErrorFromServerSignsOutOpensLoginAndClosesProfileEdit() {
        IUserService users = login("13800000001");
        String token = UserCacheManager.getUserPrefs().getUserToken();
        grantPermissionsAndGoHome(startLauncher());
        NavigationUtil.navigateTo("biubiu://garmetra.com.cn/profileEdit.pg?authUid=10001");
        UserInfoEditActivity edit = open(UserInfoEditActivity.class, nextStarted());
        // Ends the session on the server only; the app still holds the token and thinks it is
        // signed in.
        ApiServer.store().logout(token);
        // A follow action is used because it needs the session, so the server's rejection reaches
        // the app.
        NavigationUtil.navigateTo("biubiu://garmetra.com.cn/sendFollowUser.ac?authUid=10002&action=1");
        waitFor(() -> !users.isLogin());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(edit::isFinishing);
        // The request parameters lose the auth token as well, so later requests no longer carry
        // the old one.
        assertTrue(android.text.TextUtils.isEmpty(RequestParams.getInstance().getAuthToken()));
    }
}
