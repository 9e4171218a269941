/*
 * Opens VideoPlayActivity by following play.pg links through NavigationUtil, builds the activity
 * from the intent it starts, and checks which videos it plays and which pages its taps start. The
 * page field keeps the open controller so the @After method can pause, stop and destroy it in that
 * order. One test also brings the home screen back from behind the page.
 */
package cn.com.garmetra.feed;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.lib.base.util.NavigationUtil;
import cn.com.garmetra.module.comment.ui.fragment.CommentFragment;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.ui.VideoPlayActivity;
import cn.com.garmetra.module.play.ui.fragment.VideoFragment;
import cn.com.garmetra.shadows.ShadowLQMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The video page opened by a link: a single video, a list from a web page, and its jumps. */
@RunWith(RobolectricTestRunner.class)
public class VideoPageTest extends FeedTestBase {

    /**
     * Null when no page is open; closePage only tears down a page that is set.
     */
    private ActivityController<VideoPlayActivity> page;

    @After
    public void closePage() {
        if (page != null) {
            page.pause().stop().destroy();
            idle(100);
        }
    }

    /** Follows the link the way a web page or push does, and opens the screen it starts. */
    private Activity open(String link) {
        // navigateTo must accept the link. The started intent is then built into a real activity,
        // as the system would.
        assertTrue(NavigationUtil.navigateTo(link));
        Intent intent = nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        page = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        idle(100);
        return page.get();
    }

    @Test
    public void singleVideoLinkPlaysThatVideoAndOpensItsComment() {
        Store.Video video = ApiServer.store().video("20009");
        Store.Comment comment = ApiServer.store().comments(video.id).get(0);
        // The link names both the video and one of its comments. For video 20009 the commentId is
        // cmnt_20009, and commentMid is the first comment's id.
        Activity single = open("biubiu://garmetra.com.cn/play.pg?type=single&id=" + video.id
                + "&commentId=cmnt_" + video.id + "&commentMid=" + comment.id);
        // The comparison is by identity, so the store must hand back the same Video object the
        // player reports.
        runUntil(() -> ShadowLQMediaPlayer.lastOpened() != null && playingVideo() == video);
        // A single-video link lists only that video.
        assertEquals(1, fragment(single, VideoFragment.class).getVideoAdapter().getItemCount());
        runUntil(() -> fragment(single, CommentFragment.class) != null);
        // The comment panel opens by itself and receives the commentMid from the link.
        assertEquals(comment.id, fragment(single, CommentFragment.class).getArguments().getString("commentMid"));
    }

    @Test
    public void backFromAVideoPageHomePlaysAgain() {
        openHome();
        recommendFeed();
        waitPlaying();
        Store.Video homeVideo = playingVideo();
        // Home is paused and stopped first, as it would be behind a new screen, so the page can
        // take the player.
        homeController.pause().stop();
        open("biubiu://garmetra.com.cn/play.pg?type=single&id=20009");
        runUntil(() -> playingVideo() == ApiServer.store().video("20009"));
        closePage(); // back: the page releases the shared player
        // Cleared so the @After method does not tear the page down a second time.
        page = null;
        // Home is restarted and resumed after the page is gone. It must open the player again and
        // go back to the video it was playing.
        homeController.restart().resume();
        runUntil(() -> ShadowLQMediaPlayer.lastOpened().playing && playingVideo() == homeVideo);
    }

    @Test
    public void worksListFromTheProfilePagePlaysTheAuthorsVideos() {
        Activity works = open("biubiu://garmetra.com.cn/play.pg?type=production&position=0&id=10001&authUid=10001");
        VideoFragment list = fragment(works, VideoFragment.class);
        runUntil(() -> list.getVideoAdapter() != null && list.getVideoAdapter().getItemCount() > 0);
        // The list must hold every video the store has for owner 10001, with no privacy filter in
        // the count.
        assertEquals(ApiServer.store().videos(v -> v.ownerUid.equals("10001")).size(), list.getVideoAdapter().getItemCount());
        runUntil(() -> ShadowLQMediaPlayer.lastOpened() != null && "10001".equals(playingVideo().ownerUid));
    }

    @Test
    public void tagMusicAndAuthorOpenTheirPages() {
        Activity works = open("biubiu://garmetra.com.cn/play.pg?type=production&position=0&id=10001&authUid=10001");
        VideoFragment list = fragment(works, VideoFragment.class);
        runUntil(() -> ShadowLQMediaPlayer.lastOpened() != null && "10001".equals(playingVideo().ownerUid));
        Store.Video video = playingVideo();

        // Each tap starts a page through an intent whose pageId names the target and whose extras
        // carry the tag, music or author id.
        onPage(list, R.id.rl_video_tag_one).performClick();
        Intent tag = nextStarted();
        assertEquals(video.tagId, tag.getStringExtra("tagId"));
        assertEquals("biubiu_profile/videoGetTogether", tag.getStringExtra("pageId"));

        onPage(list, R.id.tv_music_name).performClick();
        Intent music = nextStarted();
        assertEquals(video.musicId, music.getStringExtra("musicId"));
        assertEquals("biubiu_music/musicDetail", music.getStringExtra("pageId"));

        onPage(list, R.id.tv_play_author_name).performClick();
        Intent author = nextStarted();
        assertEquals("10001", author.getStringExtra("authUid"));
        assertEquals("biubiu_profile/index", author.getStringExtra("pageId"));
    }
}
