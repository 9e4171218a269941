/*
 * These tests publish a recorded clip from the publish screen against the local ApiServer store
 * and read the store to check the outcome. A successful publish stores a video with an owner, a
 * tag, a size, a cover object in the image bucket, and a topic taken from the hashtag. A dirty
 * word registered on the server blocks publishing, and tapping publish without a description asks
 * for a tag.
 */
package cn.com.garmetra.record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.ui.PublishActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Publishing a recorded clip (dirty-word check, OSS upload, video/publish). */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends RecordTestBase {

    private static List<Store.Video> videosTitled(String title) {
        return ApiServer.store().videos(v -> title.equals(v.title));
    }

    @Test
    public void publishingUploadsTheClipAndTheServerListsIt() {
        PublishActivity publish = publishScreen();
        describe(publish, "first clip #sunset");
        click(publish, R.id.ll_record_publish_publish);

        // The home screen reports the server's answer once the publish request returns.
        waitFor(() -> "视频上传成功".equals(latestToast()));
        Store.Video video = videosTitled("first clip #sunset").get(0);
        assertEquals("10001", video.ownerUid);
        assertFalse(video.tagId.isEmpty());
        assertTrue(video.size > 0);
        assertTrue(ApiServer.store().object(Store.IMG_BUCKET, video.imageKey) != null);
        // The "#sunset" hashtag in the description comes back as the topicName in the video's
        // first extra entry.
        assertEquals("sunset", video.extra.get(0).get("topicName"));
        assertTrue(publish.isFinishing());
    }

    @Test
    public void aDirtyWordStopsPublishingWithTheServersMessage() {
        // Registering the word on the server makes the dirty-word check reject any title that
        // contains it.
        ApiServer.store().addDirtyWord("badword");
        PublishActivity publish = publishScreen();
        describe(publish, "a badword here");
        click(publish, R.id.ll_record_publish_publish);

        waitFor(() -> "内容包含敏感词：badword".equals(latestToast()));
        // This pause gives a late upload time to finish, so the empty result below means nothing
        // was stored, not just not yet.
        idle(1000);
        assertTrue(videosTitled("a badword here").isEmpty());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void publishingWithoutATagAsksForOne() {
        PublishActivity publish = publishScreen();
        // No describe call comes before the tap, so the screen answers with the no-tag toast and
        // stays open.
        click(publish, R.id.ll_record_publish_publish);
        idle(100);
        assertEquals(publish.getString(R.string.record_publish_no_select_tag_toast), latestToast());
        assertFalse(publish.isFinishing());
    }
}
