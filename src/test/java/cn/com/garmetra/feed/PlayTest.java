/*
 * Drives the home feed's first video and reads the player shadow's Engine fields (playing,
 * position, path) directly. One test checks the server's play count and that a tap on the page
 * pauses and then resumes; the other checks that a clip which reaches its end starts again.
 */
package cn.com.garmetra.feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.ui.fragment.VideoFragment;
import cn.com.garmetra.shadows.ShadowLQMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Play, pause on a tap, play again, and start over at the end of the clip. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest extends FeedTestBase {

    @Test
    public void firstVideoPlaysIsReportedAndTapPausesAndResumes() {
        openHome();
        VideoFragment feed = recommendFeed();
        ShadowLQMediaPlayer.Engine engine = waitPlaying();
        String id = playingVideo().id;
        idle(3200);
        // The server's count must be exactly one, so reporting the same start twice would also
        // fail.
        waitFor(() -> ApiServer.store().video(id).plays == 1);

        tap(onPage(feed, R.id.fl_like_anim));
        assertFalse(engine.playing);
        int pausedAt = engine.position;
        idle(1000);
        assertEquals(pausedAt, engine.position);
        android.widget.ImageView pauseIcon = onPage(feed, R.id.iv_play_pause);
        assertTrue(pauseIcon.isShown() && pauseIcon.getAlpha() == 1f && pauseIcon.getDrawable() != null);

        tap(onPage(feed, R.id.fl_like_anim));
        assertTrue(engine.playing);
        idle(1000);
        assertTrue(engine.position > pausedAt);
    }

    @Test
    public void clipThatEndsStartsOver() {
        openHome();
        recommendFeed();
        ShadowLQMediaPlayer.Engine engine = waitPlaying();
        String path = engine.path;
        // First the clip must reach its full length, then play again under a second in; the
        // unchanged path rules out a move to the next clip.
        runUntil(() -> engine.position == ShadowLQMediaPlayer.CLIP_MS);
        runUntil(() -> engine.playing && engine.position < 1000);
        assertEquals(path, engine.path);
    }
}
