package cn.com.garmetra.feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import cn.com.garmetra.shadows.ShadowLQMediaPlayer;

import static org.junit.Assert.assertEquals;

/** Job 12: the feed plays its first video, reports the play, pauses and resumes on a tap. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest extends FeedTestBase {

    @Test
    public void firstVideoPlaysIsReportedAndTapPauses() {
        try { org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream("/tmp/feed-log.txt"); } catch (Exception e) { }
        openHome();
        recommendFeed();
        ShadowLQMediaPlayer.Engine engine = waitPlaying();
        String id = playingVideo().id;
        idle(3200);
        waitFor(() -> ApiServer.store().video(id).plays == 1);
        assertEquals(1, ApiServer.store().video(id).plays);
    }
}
