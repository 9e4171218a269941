/*
 * This test checks that the publish screen's cover opens a full-screen preview of the same clip.
 * The test keeps the engine the publish screen opened, taps the cover, and compares the started
 * intent's KEY_VIDEO_Draft extra with the publish screen's. It then waits for a different engine
 * to be opened on that path and playing. Finally it taps the preview closed and checks that
 * destroying the screens stops that engine.
 */
package cn.com.garmetra.record;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.ui.PublishActivity;
import cn.com.garmetra.module.record.ui.VideoPreviewActivity;
import cn.com.garmetra.shadows.ShadowLQMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cover on the publish screen opens a full-screen preview that plays the clip. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest extends RecordTestBase {

    @After
    public void stopPlayers() {
        // The shadow's record of opened engines is static, so it is cleared here or the next test
        // would see this test's engines.
        ShadowLQMediaPlayer.reset();
    }

    @Test
    public void theCoverPlaysTheClipAndATapCloses() throws Exception {
        PublishActivity publish = publishScreen();
        // This reference lets the wait below tell the preview's new engine apart from the one
        // already opened for editing.
        ShadowLQMediaPlayer.Engine editing = ShadowLQMediaPlayer.lastOpened();
        click(publish, R.id.iv_record_publish_cover);
        waitForNextScreen();
        // peek leaves the intent in the queue so that openNext can still start the preview from
        // it.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        String clip = request.getStringExtra("KEY_VIDEO_Draft");
        assertEquals(publish.getIntent().getStringExtra("KEY_VIDEO_Draft"), clip);

        VideoPreviewActivity preview = openNext(VideoPreviewActivity.class);
        waitFor(() -> ShadowLQMediaPlayer.lastOpened() != editing && ShadowLQMediaPlayer.lastOpened().playing);
        assertEquals(clip, ShadowLQMediaPlayer.lastOpened().path);

        ShadowLQMediaPlayer.Engine previewing = ShadowLQMediaPlayer.lastOpened();
        click(preview, R.id.rl_record_preview_con);
        assertTrue(preview.isFinishing());
        // Leaving the preview releases its player.
        destroyScreens();
        assertFalse(previewing.playing);
    }
}
