package cn.com.garmetra.feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.garmetra.module.play.ui.fragment.VideoFragment;

import static org.junit.Assert.assertTrue;

/** Jobs 5 and 6: the home shell and the recommended feed. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends FeedTestBase {

    @Test
    public void homeShowsRecommendedFeed() {
        openHome();
        VideoFragment feed = recommendFeed();
        assertTrue(feed.getVideoAdapter().getItemCount() > 1);
    }
}
