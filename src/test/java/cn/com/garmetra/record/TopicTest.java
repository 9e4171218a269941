package cn.com.garmetra.record;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.ui.PublishActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 34: typing "#" on the publish screen searches the server's topics. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest extends RecordTestBase {

    @Test
    public void typingAfterHashListsMatchingTopics() {
        PublishActivity publish = publishScreen();
        click(publish, R.id.tv_record_publish_topic);
        EditText content = publish.findViewById(R.id.et_record_publish_content);
        content.getText().append("周末");
        RecyclerView topics = publish.findViewById(R.id.rv_serch_topic);
        waitFor(() -> topics.getVisibility() == View.VISIBLE && topics.getAdapter() != null);
        topics.measure(0, 0);
        topics.layout(0, 0, 1080, 1000);
        System.out.println("ITEMS " + topics.getAdapter().getItemCount());
        assertEquals(2, topics.getAdapter().getItemCount());
        assertTrue(findText(topics, "#周末去哪儿") != null);
    }
}
