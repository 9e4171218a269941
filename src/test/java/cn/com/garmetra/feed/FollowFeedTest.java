/*
 * Covers the following tab in its two states. With a followed user, the tab's VideoFragment (which
 * followFeed finds among the play fragment's children) lists and plays only that user's videos.
 * With nobody followed, the tab shows recommended users. Following one of them while signed out
 * first opens login, and the follow completes once the user signs in.
 */
package cn.com.garmetra.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import cn.com.garmetra.lib.base.service.IUserService;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.ui.fragment.VideoFragment;
import cn.com.garmetra.module.user.ui.activity.LoginActivity;
import cn.com.garmetra.module.user.ui.fragment.AttentionFragment;
import cn.com.garmetra.shadows.ShadowLQMediaPlayer;

import static org.junit.Assert.assertEquals;

/** The following tab: the followed users' videos, or recommended users to follow. */
@RunWith(RobolectricTestRunner.class)
public class FollowFeedTest extends FeedTestBase {

    @Test
    public void followingTabShowsTheFollowedUsersVideos() {
        openHome();
        recommendFeed();
        login("13800000002"); // 阿杰 follows 小鹿 (10001)
        idle(200);
        // Sign-in comes before the tab switch, so the tab loads for the signed-in user.
        home.findViewById(R.id.tv_attention).performClick();
        runUntil(() -> followFeed() != null && followFeed().getVideoAdapter() != null
                && followFeed().getVideoAdapter().getItemCount() > 0);
        VideoFragment feed = followFeed();
        // The list must hold exactly as many entries as the store has videos owned by 10001.
        assertEquals(ApiServer.store().videos(v -> v.ownerUid.equals("10001")).size(), feed.getVideoAdapter().getItemCount());
        // Playback must also switch to one of that user's videos.
        runUntil(() -> ShadowLQMediaPlayer.lastOpened() != null && "10001".equals(playingVideo().ownerUid));
    }

    @Test
    public void withNobodyFollowedRecommendedUsersCanBeFollowedThroughSignIn() {
        // Clears 10002's seeded follow, so the single follow checked later is the one made by this
        // tap.
        ApiServer.store().follow("10002", "10001", false);
        openHome();
        recommendFeed();
        home.findViewById(R.id.tv_attention).performClick();
        runUntil(() -> fragment(home, AttentionFragment.class) != null
                && fragment(home, AttentionFragment.class).getHotUserAdapter().getItemCount() > 0);
        RecyclerView list = fragment(home, AttentionFragment.class).getView()
                .findViewById(cn.com.garmetra.module.user.R.id.rv_attention_hot_user_list);
        // Lets the list lay out its rows before getChildAt(0) reads the first one.
        idle(100);
        View follow = list.getChildAt(0).findViewById(cn.com.garmetra.module.user.R.id.tv_hot_list_pay_attention);
        follow.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        IUserService users = login("13800000002"); // the follow waits for the sign-in, then runs
        runUntil(() -> ApiServer.store().following("10002").size() == 1);
        users.fetchUserInfo("test", "10002"); // user/info, as the profile pages ask it
        // The count is checked only after user info has been fetched again, rather than straight
        // after the follow.
        runUntil(() -> users.getFollowCount() == 1);
    }

    /**
     * Returns the visible VideoFragment whose TYPE_VIDEO_SOURCE argument is 1, or null while no
     * such tab is built or shown; callers therefore wait on it.
     */
    private VideoFragment followFeed() {
        for (android.support.v4.app.Fragment f : fragment(home, cn.com.garmetra.module.play.ui.fragment.PlayFragment.class)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof VideoFragment && f.isVisible() && f.getArguments().getInt("TYPE_VIDEO_SOURCE") == 1) {
                return (VideoFragment) f;
            }
        }
        return null;
    }
}
