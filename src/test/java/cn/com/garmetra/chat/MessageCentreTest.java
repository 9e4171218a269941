/*
 * Robolectric tests of the message centre and the comment-notice list. The feed's message icon
 * must start the message centre for the signed-in uid with its page id. The centre's title button
 * must start the follow list, and closing that list must lead native code to call the page's
 * refresh handler. A link test checks that the comment-notice fragment is shown with its own page
 * id. Each test signs in first, and none of them brings the message channel up.
 */
package cn.com.garmetra.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.com.garmetra.module.message.ui.activity.CommentDetailActivity;
import cn.com.garmetra.module.message.ui.activity.MessageDetailActivity;
import cn.com.garmetra.module.message.ui.fragment.CommentDetailFragment;
import cn.com.garmetra.module.message.ui.fragment.MessageDetailFragment;
import cn.com.garmetra.module.user.ui.activity.ProfileRelatedActivity;
import cn.com.garmetra.module.play.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The message centre from the feed's message icon, and the comment-notice list. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest extends ChatTestBase {

    @Test
    public void messageIconOpensMessageCentreWithItsPage() {
        Activity home = grantPermissionsAndGoHome(startLauncher());
        signIn("13800000001");
        // Clicking the icon only records the started intent. The activity is not built here, so
        // only the intent's target and extras are checked.
        home.findViewById(R.id.rl_play_message).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(MessageDetailActivity.class.getName(), intent.getComponent().getClassName());
        // 10001 is the signed-in uid, and the page id names the web page the centre shows.
        assertEquals("10001", intent.getStringExtra("authUid"));
        assertEquals("biubiu_message/message", intent.getStringExtra("pageId"));
    }

    /**
     * The message icon opens the message centre with its page; its "my follow" button opens
     * the follow list, and closing that list tells the page to refresh its chat rows.
     */
    @Test
    public void messageCentreOpensFollowListAndRefreshesChatRowsOnReturn() throws Exception {
        Activity home = grantPermissionsAndGoHome(startLauncher());
        signIn("13800000001");
        home.findViewById(R.id.rl_play_message).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The centre is built from the recorded intent so that its fragment and WebView exist.
        MessageDetailActivity centre = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        MessageDetailFragment page = null;
        // Keeps the last MessageDetailFragment among the manager's fragments, or null if none is
        // attached.
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            page = f instanceof MessageDetailFragment ? (MessageDetailFragment) f : page;
        }
        assertNotNull(page);
        assertEquals("biubiu_message/message", page.getNewsId());
        WebView web = ChatTest.webView(page.getView());
        // The page is marked as loaded before the follow list is opened.
        pageLoaded(web);

        // The centre's right title view opens the follow list, whose intent must carry the same
        // uid.
        centre.getTitleRightView().performClick();
        Intent follows = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileRelatedActivity.class.getName(), follows.getComponent().getClassName());
        assertEquals("10001", follows.getStringExtra("authUid"));
        // Opens the follow list and closes it in one chain. Closing it is expected to make native
        // code call the refresh handler awaited below.
        Robolectric.buildActivity(ProfileRelatedActivity.class, follows).setup().pause().stop().destroy();
        // lastPageCall throws checked exceptions, so the lambda turns them into assertion errors.
        // The wait ends once the last native call names hb.message.onRefreshChatlistUid.
        waitFor(() -> {
            try {
                JSONObject call = lastPageCall(web);
                return call != null && "hb.message.onRefreshChatlistUid".equals(call.optString("handlerName"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void commentDetailLinkOpensCommentNoticeList() {
        Activity home = grantPermissionsAndGoHome(startLauncher());
        signIn("13800000001");
        // The link carries the uid and a fromPage of message, and open builds the activity it
        // starts.
        CommentDetailActivity list = open(home, "biubiu://garmetra.com.cn/commentDetail.pg?authUid=10001&fromPage=message",
                CommentDetailActivity.class);
        CommentDetailFragment page = null;
        // Keeps the last CommentDetailFragment found, or null if none is attached.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            page = f instanceof CommentDetailFragment ? (CommentDetailFragment) f : page;
        }
        assertNotNull(page);
        assertEquals("biubiu_message/comment", page.getNewsId());
    }
}
