package cn.com.garmetra.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.garmetra.module.message.ui.activity.CommentDetailActivity;
import cn.com.garmetra.module.message.ui.activity.MessageDetailActivity;
import cn.com.garmetra.module.message.ui.fragment.CommentDetailFragment;
import cn.com.garmetra.module.play.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 54 and 55: the message centre from the feed's message icon, and the comment-notice list. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest extends ChatTestBase {

    @Test
    public void messageIconOpensMessageCentreWithItsPage() {
        Activity home = grantPermissionsAndGoHome(startLauncher());
        signIn("13800000001");
        home.findViewById(R.id.rl_play_message).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(MessageDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10001", intent.getStringExtra("authUid"));
        assertEquals("biubiu_message/message", intent.getStringExtra("pageId"));
    }

    @Test
    public void commentDetailLinkOpensCommentNoticeList() {
        Activity home = grantPermissionsAndGoHome(startLauncher());
        signIn("13800000001");
        CommentDetailActivity list = open(home, "biubiu://garmetra.com.cn/commentDetail.pg?authUid=10001&fromPage=message",
                CommentDetailActivity.class);
        CommentDetailFragment page = null;
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            page = f instanceof CommentDetailFragment ? (CommentDetailFragment) f : page;
        }
        assertNotNull(page);
        assertEquals("biubiu_message/comment", page.getNewsId());
    }
}
