/*
 * Checks the message entry on the feed. With unread notices and a signed-in user, the dot shows
 * and the icon opens the message centre, passing the counts in its intent. Signed out, the dot
 * stays hidden and the icon asks for login.
 */
package cn.com.garmetra.feed;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.user.ui.activity.LoginActivity;

import static org.junit.Assert.assertEquals;

/** The unread-notice dot on the feed and the message icon that opens the message centre. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends FeedTestBase {

    @Test
    public void unreadNoticesShowTheDotAndTheIconOpensTheMessageCentre() {
        // Two notices of kind "2" from different senders and one of kind "3", all sent to 10001;
        // the centre's intent later carries likeNumber 2 and fanNumber 1.
        ApiServer.store().notify("10001", "10002", "2", "20007", "赞了你的作品");
        ApiServer.store().notify("10001", "10003", "2", "20007", "赞了你的作品");
        ApiServer.store().notify("10001", "10003", "3", "10003", "关注了你");
        // Signed in before home opens, so the feed's first notice check is made as 10001.
        login("13800000001");
        openHome();
        recommendFeed();
        runUntil(() -> home.findViewById(R.id.iv_play_dot).getVisibility() == View.VISIBLE);

        home.findViewById(R.id.rl_play_message).performClick();
        Intent centre = nextStarted();
        assertEquals("biubiu_message/message", centre.getStringExtra("pageId"));
        assertEquals("2", centre.getStringExtra("likeNumber"));
        assertEquals("1", centre.getStringExtra("fanNumber"));
        assertEquals("10001", centre.getStringExtra("authUid"));
    }

    @Test
    public void signedOutThereIsNoDotAndTheIconAsksForLogin() {
        ApiServer.store().notify("10001", "10002", "2", "20007", "赞了你的作品");
        openHome();
        recommendFeed();
        // Gives any notice request time to finish, so GONE is not merely read too early.
        idle(500);
        assertEquals(View.GONE, home.findViewById(R.id.iv_play_dot).getVisibility());
        home.findViewById(R.id.rl_play_message).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
