/*
 * Checks the home shell and the recommend feed from a fresh home screen in each test, using the
 * base class's helpers. The mine tab and the record button start the login screen when signed out.
 * A swipe moves playback to the next video, tapping recommend again reloads to the newest video,
 * and reaching the end of the list loads another page.
 */
package cn.com.garmetra.feed;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.ui.fragment.VideoFragment;
import cn.com.garmetra.module.user.ui.activity.LoginActivity;
import cn.com.garmetra.shadows.ShadowLQMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The home shell's tabs, and the recommended feed: swipe, refresh, load more. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends FeedTestBase {

    @Test
    public void mineTabAndRecordButtonAskForLogin() {
        openHome();
        recommendFeed();
        home.findViewById(R.id.tab_mine).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.record_view).performClick();
        // The idle gives the start triggered by the record button time to be queued before it is
        // read.
        idle(400);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void swipeUpStopsThisVideoAndPlaysTheNext() {
        openHome();
        VideoFragment feed = recommendFeed();
        ShadowLQMediaPlayer.Engine engine = waitPlaying();
        String first = playingVideo().id;
        swipeTo(feed, 1);
        // Waits for the same engine to play again with a different video, not just for the scroll
        // to end.
        runUntil(() -> engine.playing && !playingVideo().id.equals(first));
        // The next video's id is one less than the first, so the feed runs newest first with
        // consecutive ids; for example, first 12, then 11.
        assertEquals(first, String.valueOf(Long.parseLong(playingVideo().id) + 1));
    }

    @Test
    public void tappingRecommendAgainRefreshesWithTheNewestVideo() {
        openHome();
        VideoFragment feed = recommendFeed();
        // Added after the feed loaded, so only the refresh can bring it in; the slogan check
        // proves it is on the shown page.
        Store.Video added = ApiServer.store().addVideo("10002", "new one", "seed/video_1.mp4", "seed/cover_1.jpg", "0", "", false);
        home.findViewById(R.id.tv_recommend).performClick();
        runUntil(() -> "new one".contentEquals(((TextView) onPage(feed, R.id.tv_play_video_slogan)).getText()));
        assertNotEquals(null, added.id);
    }

    @Test
    public void reachingTheLastVideoLoadsTheNextPage() {
        // Three extra public videos give the list a further page to load.
        for (int i = 0; i < 3; i++) {
            ApiServer.store().addVideo("10002", "more " + i, "seed/video_1.mp4", "seed/cover_1.jpg", "0", "", false);
        }
        openHome();
        VideoFragment feed = recommendFeed();
        // Read before scrolling, so any growth past it shows that the drag triggered the load.
        int firstPage = feed.getVideoAdapter().getItemCount();
        swipeTo(feed, firstPage - 1);
        dragUp(feed);
        runUntil(() -> feed.getVideoAdapter().getItemCount() > firstPage);
        // After the load, the list holds every non-private video in the store.
        assertEquals(ApiServer.store().videos(v -> !v.privacy).size(), feed.getVideoAdapter().getItemCount());
    }

    @Test
    public void aDragWithTheListFooterInViewLoadsTheNextPage() {
        for (int i = 0; i < 3; i++) {
            ApiServer.store().addVideo("10002", "more " + i, "seed/video_1.mp4", "seed/cover_1.jpg", "0", "", false);
        }
        openHome();
        VideoFragment feed = recommendFeed();
        int firstPage = feed.getVideoAdapter().getItemCount();
        // The footer row below the last video is the last one in view.
        list(feed).scrollToPosition(firstPage);
        idle(100);
        dragUp(feed);
        runUntil(() -> feed.getVideoAdapter().getItemCount() > firstPage);
    }

}
