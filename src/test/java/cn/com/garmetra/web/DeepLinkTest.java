/*
 * Feeds app links to the redirect activity, either as a view intent with the link as data or as
 * the custom redirect action with a navigateTo extra, and checks what the app starts next. Links
 * with another scheme or host must start nothing. An action link can change server state, here a
 * follow recorded in the ApiServer store.
 */
package cn.com.garmetra.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.module.common.ui.activity.RedirectActivity;
import cn.com.garmetra.module.user.ui.activity.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Links biubiu://garmetra.com.cn/... open the app's screens or run its actions. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends WebTestBase {

    /**
     * Restricts the intent to the app's own package and asserts the redirect finished itself, so
     * each test only has to look at what was started afterwards.
     */
    private RedirectActivity openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        RedirectActivity redirect = Robolectric.buildActivity(RedirectActivity.class, view).setup().get();
        assertTrue(redirect.isFinishing());
        return redirect;
    }

    @Test
    public void viewLinkOpensItsPage() {
        goHome();
        // The extra scall query parameter must not stop the settings page from opening.
        openLink("biubiu://garmetra.com.cn/setting.pg?scall=push");
        Activity next = started();
        assertTrue(next instanceof SettingActivity);
    }

    @Test
    public void redirectActionNavigatesTo() {
        goHome();
        Intent push = new Intent("cn.com.sn.redirect").putExtra("navigateTo", "biubiu://garmetra.com.cn/setting.pg");
        Robolectric.buildActivity(RedirectActivity.class, push).setup();
        assertTrue(started() instanceof SettingActivity);
    }

    @Test
    public void foreignSchemeOrHostOpensNothing() {
        goHome();
        openLink("http://garmetra.com.cn/setting.pg");
        openLink("biubiu://other.example/setting.pg");
        // Neither link may start anything within 500 ms; both share one empty check because
        // neither started anything before it.
        assertNull(nextStarted(500));
    }

    @Test
    public void followActionLinkFollowsTheUser() {
        goHome();
        IUserService users = login("13800000001");
        // Waits for the user's profile to load first, since the following count the follow updates
        // comes with it.
        waitFor(() -> users.getCurrentUserInfo() != null && users.getCurrentUserInfo().getFollowingCount() != null);
        assertFalse(ApiServer.store().isFollowing("10001", "10002"));
        openLink("biubiu://garmetra.com.cn/sendFollowUser.ac?authUid=10002&action=1");
        waitFor(() -> ApiServer.store().isFollowing("10001", "10002"));
        // A follower count of exactly 1 for 10002 also shows the follow was recorded once.
        assertEquals(1, ApiServer.store().followers("10002").size());
    }
}
