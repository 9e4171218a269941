/*
 * Tests topic search on the publish screen. searchTopic clicks the topic button, appends a keyword
 * to the description, waits until the result list is visible with an adapter, and then lays the
 * list out so that its rows can be found by text. One test picks a server topic and publishes it,
 * then checks that the stored video carries the topic's id. The other checks that an unknown
 * keyword is offered only as a new topic.
 */
package cn.com.garmetra.record;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.ui.PublishActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Typing "#" on the publish screen searches the server's topics. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest extends RecordTestBase {

    /** Types "#" (the topic button) and the keyword; returns the result list once shown. */
    private static RecyclerView searchTopic(PublishActivity publish, String keyword) {
        // The click comes before the append, so the keyword follows what the topic button put in
        // the field.
        click(publish, R.id.tv_record_publish_topic);
        ((EditText) publish.findViewById(R.id.et_record_publish_content)).getText().append(keyword);
        RecyclerView topics = publish.findViewById(R.id.rv_serch_topic);
        // The list counts as ready only when it is visible and has an adapter, since the search
        // answers after a delay.
        waitFor(() -> topics.getVisibility() == View.VISIBLE && topics.getAdapter() != null);
        // A spec of 0 means UNSPECIFIED; the layout then gives the list a 1080x1000 area so that
        // its rows become child views.
        topics.measure(0, 0);
        topics.layout(0, 0, 1080, 1000);
        return topics;
    }

    @Test
    public void aTopicFoundWhileTypingIsPublishedWithItsId() {
        PublishActivity publish = publishScreen();
        // An empty description clears the field before the search.
        describe(publish, "");
        RecyclerView topics = searchTopic(publish, "周末");
        // The typed text comes first as a new topic, then the server's match.
        assertEquals(2, topics.getAdapter().getItemCount());
        assertNotNull(findText(topics, "#周末"));
        ((View) findText(topics, "#周末去哪儿").getParent()).performClick();
        EditText content = publish.findViewById(R.id.et_record_publish_content);
        assertEquals("#周末去哪儿 ", content.getText().toString());
        // Picking a topic hides the result list.
        assertEquals(View.GONE, topics.getVisibility());

        click(publish, R.id.ll_record_publish_publish);
        // Publishing is done once the upload toast shows.
        waitFor(() -> "视频上传成功".equals(latestToast()));
        // get(0) throws if no video by user 10001 has the topic in its title.
        Store.Video video = ApiServer.store().videos(v -> "10001".equals(v.ownerUid)
                && v.title.contains("周末去哪儿")).get(0);
        // The first extra entry is expected to hold the topic.
        Map<String, String> topic = video.extra.get(0);
        assertEquals(ApiServer.store().topicByName("周末去哪儿", false).id, topic.get("topicId"));
    }

    @Test
    public void anUnknownKeywordOffersItAsANewTopic() {
        PublishActivity publish = publishScreen();
        RecyclerView topics = searchTopic(publish, "火星");
        // With no server match, only the typed keyword is listed, under the "create" heading.
        assertEquals(1, topics.getAdapter().getItemCount());
        assertNotNull(findText(topics, publish.getString(R.string.record_search_list_head_create)));
        ((View) findText(topics, "#火星").getParent()).performClick();
        assertEquals("#火星 ", ((EditText) publish.findViewById(R.id.et_record_publish_content)).getText().toString());
        // Choosing the new topic also hides the list.
        assertEquals(View.GONE, topics.getVisibility());
    }
}
