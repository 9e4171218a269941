package cn.com.garmetra.feed;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.lib.base.bean.feed.VideoItemBean;
import cn.com.garmetra.lib.base.hybrid.interceptor.FetchVideoListInterceptor;
import cn.com.garmetra.lib.base.hybrid.interceptor.VideoInterceptorManager;
import cn.com.garmetra.module.play.ui.VideoPlayActivity;
import cn.com.garmetra.module.play.ui.fragment.VideoFragment;
import cn.com.garmetra.module.user.ui.fragment.PersonalCenterFragment;
import cn.com.garmetra.shadows.ShadowLQMediaPlayer;

import static org.junit.Assert.assertEquals;

/** A web page's video list (its hb.core.fetch result) opened in the player from the page's link. */
@RunWith(RobolectricTestRunner.class)
public class WebListPlayTest extends FeedTestBase {

    private ActivityController<VideoPlayActivity> page;

    @After
    public void closePage() {
        if (page != null) {
            page.pause().stop().destroy();
            idle(100);
        }
    }

    /** The author page of the home screen (the web page biubiu_profile/index), once its web view is there. */
    private PersonalCenterFragment authorPage() {
        openHome();
        recommendFeed();
        PersonalCenterFragment author = fragment(home, PersonalCenterFragment.class);
        waitFor(() -> author.getView() != null);
        return author;
    }

    /** The home screen pauses as the player's screen comes over it. */
    private void homeGoesBehind() {
        homeController.pause();
        idle(100);
    }

    private static int webHash(PersonalCenterFragment author) {
        return author.getView().findViewById(cn.com.garmetra.lib.base.R.id.web_view).hashCode();
    }

    /** The lists the bridge kept of the page's fetches for the player, or null before its first. */
    private static FetchVideoListInterceptor keptLists(PersonalCenterFragment author) {
        return (FetchVideoListInterceptor) VideoInterceptorManager.getInstance()
                .getInterceptor(webHash(author) + "FetchVideoListInterceptor");
    }

    /** The page fetches the author's works as its script does; gives the list the bridge kept for the player. */
    private static List<VideoItemBean> fetchWorks(PersonalCenterFragment author, String tuid) {
        jsCall(author, "hb.core.fetch", "{\"url\":\"v1/video/postlist\",\"method\":\"GET\","
                + "\"data\":{\"tuid\":\"" + tuid + "\",\"cursor\":\"-1\"}}");
        waitFor(() -> keptLists(author) != null && !keptLists(author).getVideoList(0).isEmpty());
        return keptLists(author).getVideoList(0);
    }

    @Test
    public void tappingAWorkOnTheProfilePagePlaysThePagesFetchedList() {
        PersonalCenterFragment author = authorPage();
        List<VideoItemBean> works = fetchWorks(author, "10001");
        assertEquals(ApiServer.store().videos(v -> v.ownerUid.equals("10001")).size(), works.size());
        // Published after the page loaded: the player shows the page's list, not a fresh one.
        ApiServer.store().addVideo("10001", "later one", "seed/video_1.mp4", "seed/cover_1.jpg", "0", "", false);

        String answer = jsCall(author, "hb.core.navigateTo",
                "{\"url\":\"biubiu://garmetra.com.cn/play.pg?type=production&position=0&id=10001&authUid=10001\"}");
        assertEquals(true, answer.contains("true"));
        Intent intent = nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(webHash(author), intent.getIntExtra("web_hash", 0));
        homeGoesBehind();
        page = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        idle(100);

        VideoFragment list = fragment(page.get(), VideoFragment.class);
        runUntil(() -> list.getVideoAdapter() != null && list.getVideoAdapter().getItemCount() > 0);
        assertEquals(works.size(), list.getVideoAdapter().getItemCount());
        String first = works.get(0).getBid();
        runUntil(() -> ShadowLQMediaPlayer.lastOpened() != null && playingVideo().id.equals(first));
    }

    /** The page's list is answered from memory at once; the player still starts at the tapped work. */
    @Test
    public void tappingTheSecondWorkPlaysTheSecondWork() {
        PersonalCenterFragment author = authorPage();
        List<VideoItemBean> works = fetchWorks(author, "10001");
        jsCall(author, "hb.core.navigateTo",
                "{\"url\":\"biubiu://garmetra.com.cn/play.pg?type=production&position=1&id=10001&authUid=10001\"}");
        Intent intent = nextStarted();
        homeGoesBehind();
        page = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        idle(100);

        String second = works.get(1).getBid();
        runUntil(() -> ShadowLQMediaPlayer.lastOpened() != null && playingVideo().id.equals(second));
    }

    /**
     * A topic page keeps its hot list and its newest list apart (each led by the topic's first video);
     * the player plays the one the link names.
     */
    @Test
    public void aTopicsNewestListPlaysTheTappedVideo() {
        String topicId = ApiServer.store().topicByName("周末去哪儿", false).id;
        Store.Video noodles = ApiServer.store().videos(v -> v.title.startsWith("这家面馆")).get(0);
        ApiServer.store().praise("10001", noodles.id, true);
        PersonalCenterFragment author = authorPage();
        for (String sortType : new String[]{"", "1"}) {
            jsCall(author, "hb.core.fetch", "{\"url\":\"v1/video/listbytopicid\",\"method\":\"GET\","
                    + "\"data\":{\"topicId\":\"" + topicId + "\",\"sortType\":\"" + sortType + "\",\"cursor\":\"-1\"}}");
        }
        waitFor(() -> keptLists(author) != null && keptLists(author).getVideoList(8).size() == 3
                && keptLists(author).getVideoList(9).size() == 3);
        jsCall(author, "hb.core.navigateTo", "{\"url\":\"biubiu://garmetra.com.cn/play.pg?type=topic&position=1&id="
                + topicId + "&topicSortType=1\"}");
        Intent intent = nextStarted();
        homeGoesBehind();
        page = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        runUntil(() -> ShadowLQMediaPlayer.lastOpened() != null && playingVideo().title.startsWith("海边日落"));
    }
}
