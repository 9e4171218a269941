package cn.com.garmetra.feed;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.module.user.ui.fragment.PersonalCenterFragment;

import static org.junit.Assert.assertEquals;

/** Swiping left from a video shows its author's page. */
@RunWith(RobolectricTestRunner.class)
public class AuthorPageTest extends FeedTestBase {

    @Test
    public void swipingLeftShowsThePlayingVideosAuthor() {
        openHome();
        recommendFeed();
        waitPlaying();
        Store.Video video = playingVideo();
        ViewPager pager = home.findViewById(cn.com.garmetra.module.homepage.R.id.vp_main_pager);

        // A finger moving from right to left across the pager.
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(-pager.getWidth() / 15f);
            idle(16);
        }
        pager.endFakeDrag();
        // (Under Robolectric nothing draws, so the pager's settling scroll does not run; the page is chosen.)
        assertEquals(1, pager.getCurrentItem());

        PersonalCenterFragment author = fragment(home, PersonalCenterFragment.class);
        TextView title = author.getView().findViewById(cn.com.garmetra.module.user.R.id.tv_center_title);
        runUntil(() -> ApiServer.store().user(video.ownerUid).nickname.contentEquals(title.getText()));
    }
}
