package cn.com.garmetra.feed;

import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.ui.fragment.VideoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 and 15: follow the author from the video, and "not interested" by a long press. */
@RunWith(RobolectricTestRunner.class)
public class VideoActionTest extends FeedTestBase {

    @Test
    public void followButtonFollowsTheAuthor() {
        openHome();
        VideoFragment feed = recommendFeed();
        waitPlaying();
        Store.Video video = playingVideo();
        String uid = "10001".equals(video.ownerUid) ? "10002" : "10001";
        login("1380000000" + uid.charAt(4));
        idle(100);

        onPage(feed, R.id.view_follow_anim).performClick();
        runUntil(() -> ApiServer.store().isFollowing(uid, video.ownerUid));
    }

    @Test
    public void longPressNotInterestedRemovesTheVideo() {
        openHome();
        VideoFragment feed = recommendFeed();
        waitPlaying();
        Store.Video video = playingVideo();
        int count = feed.getVideoAdapter().getItemCount();

        touch(onPage(feed, R.id.fl_like_anim), android.view.MotionEvent.ACTION_DOWN);
        idle(600);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.iv_dis_like).performClick();

        runUntil(() -> feed.getVideoAdapter().getItemCount() == count - 1);
        assertTrue(ApiServer.store().videos(v -> true).contains(video));
        assertEquals(false, popup.isShowing());
    }
}
