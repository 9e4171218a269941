/*
 * Opens another user's profile and the profile sub-pages by handing app links to NavigationUtil,
 * checking that each link starts the expected container activity with its extras. The follow test
 * first clears the seeded follow of 10003 by 10001 in the ApiServer store, then sends a follow
 * link and an unfollow link and waits for the store to flip each way.
 */
package cn.com.garmetra.user;

import android.content.Intent;

import cn.com.garmetra.lib.base.service.IUserService;
import com.sina.sngrape.router.Navigator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.lib.base.util.NavigationUtil;
import cn.com.garmetra.module.user.ui.activity.ProfileAtActivity;
import cn.com.garmetra.module.user.ui.activity.ProfileIndexActivity;
import cn.com.garmetra.module.user.ui.activity.ProfileRelatedActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Another user's profile with follow, and the profile sub-pages, reached by the web pages' links. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends UserTestBase {

    @Test
    public void otherUsersProfileLinkAndFollowFromItsPage() {
        // Not following yet (the seed follows), so the follow is seen landing before the unfollow is sent.
        ApiServer.store().follow("10001", "10003", false);
        // The follow checks below use 10001 as this mobile's uid in the store.
        login("13800000001");
        grantPermissionsAndGoHome(startLauncher());
        // navigateTo returns true once the link is routed; the started intent is then read back
        // and built by hand.
        assertTrue(NavigationUtil.navigateTo("biubiu://garmetra.com.cn/profileIndex.pg?authUid=10003&userType=1&title=x"));
        Intent profile = nextStarted();
        assertEquals("10003", profile.getStringExtra("authUid"));
        open(ProfileIndexActivity.class, profile);
        // Gives the profile page time to finish its startup work before the action links are sent.
        idle(2000);

        Store store = ApiServer.store();
        // The follow count it updates comes with the signed-in user's profile.
        IUserService users = Navigator.getInstance().getService(IUserService.class);
        waitFor(() -> users.getCurrentUserInfo() != null && users.getCurrentUserInfo().getFollowingCount() != null);
        // action=1 follows and action=0 unfollows, as the store checks after each link confirm.
        NavigationUtil.navigateTo("biubiu://garmetra.com.cn/sendFollowUser.ac?authUid=10003&action=1");
        waitFor(() -> store.isFollowing("10001", "10003"));
        NavigationUtil.navigateTo("biubiu://garmetra.com.cn/sendFollowUser.ac?authUid=10003&action=0");
        waitFor(() -> !store.isFollowing("10001", "10003"));
    }

    @Test
    public void subPageLinksOpenTheirContainersWithTheirPages() {
        login("13800000001");
        grantPermissionsAndGoHome(startLauncher());
        // The interact link has no activity of its own: it opens the related container, whose
        // pageId extra names the page to show.
        NavigationUtil.navigateTo("biubiu://garmetra.com.cn/profileInteract.pg?interactType=1&authUid=10001&title=t");
        Intent related = nextStarted();
        assertEquals("biubiu_profile/interact", related.getStringExtra("pageId"));
        open(ProfileRelatedActivity.class, related);
        idle(2000);
        // The at-me link opens its own container; only that it is started and builds is checked.
        NavigationUtil.navigateTo("biubiu://garmetra.com.cn/atMe.pg?authUid=10001");
        open(ProfileAtActivity.class, nextStarted());
        idle(2000);
    }
}
