/*
 * Follows a topic deep link through RedirectActivity to the topic page, then drives the page's web
 * bridge. First it fetches the topic's video list, then it navigates to the record link that
 * carries the topic. From the record screen the test records, edits and opens the publish screen,
 * where the topic text must already be filled in.
 */
package cn.com.garmetra.record;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;
import cn.com.garmetra.module.common.ui.activity.RedirectActivity;
import cn.com.garmetra.lib.base.hybrid.widget.HybridWebView;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.ui.PublishActivity;
import cn.com.garmetra.module.record.ui.RecordActivity;
import cn.com.garmetra.module.record.ui.TopicDetailActivity;
import cn.com.garmetra.module.record.ui.fragment.TopicDetailFragment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A topic link opens the topic page; its "join" link records a clip carrying the topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicPageTest extends RecordTestBase {

    @Test
    public void topicPageListsItsVideosAndJoiningRecordsWithTheTopic() {
        Activity home = homeSignedIn();
        // The id comes from the test server's store, so the link and the fetch both point at the
        // seeded topic.
        String topicId = ApiServer.store().topicByName("周末去哪儿", false).id;
        // Only the redirect screen is built here; the topic page it starts is taken from the app's
        // started-activity queue below.
        Robolectric.buildActivity(RedirectActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("biubiu://garmetra.com.cn/topic.pg?topicId=" + topicId + "&topicName=周末去哪儿"))).setup();
        waitForNextScreen();
        TopicDetailActivity page = openNext(TopicDetailActivity.class);
        TopicDetailFragment fragment = null;
        // If the page held more than one TopicDetailFragment, the last one found would be kept.
        for (Fragment f : ((FragmentActivity) page).getSupportFragmentManager().getFragments()) {
            if (f instanceof TopicDetailFragment) {
                fragment = (TopicDetailFragment) f;
            }
        }
        assertNotNull(fragment);
        assertNotNull(findText(page.getWindow().getDecorView(), "#周末去哪儿"));
        assertEquals("biubiu_topic/topicGetTogether", fragment.getNewsId());
        HybridWebView web = fragment.getView().findViewById(cn.com.garmetra.lib.base.R.id.web_view);

        // call sends a bridge request to the page's web view; the reference is filled when the
        // answer comes back, so the test polls for it.
        AtomicReference<String> videos = call(web, "hb.core.fetch", "{\"url\":\"v1/video/listbytopicid\",\"method\":\"GET\","
                + "\"data\":{\"topicId\":\"" + topicId + "\",\"sortType\":\"1\",\"cursor\":\"-1\"}}");
        waitFor(() -> videos.get() != null);
        // The whole response is the failure message, so a miss shows what the server returned.
        assertTrue(videos.get(), videos.get().contains("海边日落"));

        // A navigateTo with a record link is expected to start the record screen with the topic id
        // and name.
        call(web, "hb.core.navigateTo", "{\"url\":\"biubiu://garmetra.com.cn/record.pg?topicId=" + topicId
                + "&topicName=周末去哪儿\"}");
        waitForNextScreen();
        RecordActivity record = openNext(RecordActivity.class);
        PublishActivity publish = openPublish(recordAndEdit(record));
        // The topic is filled in as "#", the name and a trailing space.
        assertEquals("#周末去哪儿 ", ((EditText) publish.findViewById(R.id.et_record_publish_content)).getText().toString());
    }
}
