/*
 * Checks liking a playing video two ways against the server store. Signed in, a double tap on the
 * video's like layer adds one praise, and the heart then removes it. Signed out, the heart opens
 * login, and the like is applied once the user signs in.
 */
package cn.com.garmetra.feed;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.ui.fragment.VideoFragment;
import cn.com.garmetra.module.user.ui.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Like by double tap or heart, unlike by heart; the heart asks for login first. */
@RunWith(RobolectricTestRunner.class)
public class LikeTest extends FeedTestBase {

    @Test
    public void doubleTapLikesAndHeartUnlikes() {
        openHome();
        login("13800000001");
        VideoFragment feed = recommendFeed();
        waitPlaying();
        Store.Video video = playingVideo();
        // Taken before the double tap, so the check below proves exactly one praise was added.
        int before = ApiServer.store().praiseCount(video.id);

        doubleTap(onPage(feed, R.id.fl_like_anim));
        waitFor(() -> ApiServer.store().isPraised("10001", video.id));
        assertEquals(before + 1, ApiServer.store().praiseCount(video.id));

        // The video is already liked, so the heart now unlikes it.
        onPage(feed, R.id.like_btn).performClick();
        waitFor(() -> !ApiServer.store().isPraised("10001", video.id));
    }

    @Test
    public void heartWithoutLoginOpensLoginAndLikesAfterIt() {
        openHome();
        VideoFragment feed = recommendFeed();
        waitPlaying();
        Store.Video video = playingVideo();
        View heart = onPage(feed, R.id.like_btn);

        heart.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Nothing is stored while the login screen is up.
        assertFalse(ApiServer.store().isPraised("10001", video.id));

        login("13800000001");
        waitFor(() -> ApiServer.store().isPraised("10001", video.id));
    }
}
