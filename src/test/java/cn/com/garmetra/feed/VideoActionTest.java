/*
 * Tests actions on the playing video of the home feed. A tap on the follow button is checked
 * signed in as the author and as another user, with the outcome read from the server's follow
 * store or the latest toast. A long press opens a popup whose "not interested" button removes the
 * video from the feed only.
 */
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

/** Follow the author from the video, and "not interested" by a long press. */
@RunWith(RobolectricTestRunner.class)
public class VideoActionTest extends FeedTestBase {

    /**
     * Set by tapFollowSignedIn so the follow test can check who is followed.
     */
    private String author;

    /** Signed in as the author (self) or another user, a tap on follow on the playing video; gives who tapped. */
    private String tapFollowSignedIn(boolean self) {
        openHome();
        VideoFragment feed = recommendFeed();
        waitPlaying();
        author = playingVideo().ownerUid;
        // The non-author is 10002 when the author is 10001 and 10001 otherwise, and the phone
        // number ends in the uid's fifth character.
        String uid = self ? author : "10001".equals(author) ? "10002" : "10001";
        login("1380000000" + uid.charAt(4));
        idle(100);
        onPage(feed, R.id.view_follow_anim).performClick();
        return uid;
    }

    @Test
    public void followButtonFollowsTheAuthor() {
        String uid = tapFollowSignedIn(false);
        runUntil(() -> ApiServer.store().isFollowing(uid, author));
    }

    @Test
    public void followingOneselfShowsTheServersMessage() {
        tapFollowSignedIn(true);
        runUntil(() -> "不能关注自己".equals(latestToast()));
    }

    @Test
    public void longPressNotInterestedRemovesTheVideo() {
        openHome();
        VideoFragment feed = recommendFeed();
        waitPlaying();
        Store.Video video = playingVideo();
        int count = feed.getVideoAdapter().getItemCount();

        // A down event is sent with no matching up, and the 600 ms idle keeps it held long enough
        // to count as a long press.
        touch(onPage(feed, R.id.fl_like_anim), android.view.MotionEvent.ACTION_DOWN);
        idle(600);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.iv_dis_like).performClick();

        runUntil(() -> feed.getVideoAdapter().getItemCount() == count - 1);
        // The feed drops the video, yet the store still has it, so "not interested" is local to
        // the feed.
        assertTrue(ApiServer.store().videos(v -> true).contains(video));
        assertEquals(false, popup.isShowing());
    }
}
