package cn.com.garmetra.feed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.module.play.R;
import cn.com.garmetra.module.play.ui.fragment.PlayFragment;
import cn.com.garmetra.module.play.ui.fragment.VideoFragment;
import cn.com.garmetra.module.record.ui.ContentEditActivity;
import cn.com.garmetra.module.record.ui.PublishActivity;
import cn.com.garmetra.module.record.ui.RecordActivity;
import cn.com.garmetra.module.record.widget.RecordButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing from home shows the upload banner's progress, then the new video tops the following feed. */
@RunWith(RobolectricTestRunner.class)
public class UploadBannerTest extends FeedTestBase {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * As in the record area's tests: the device's hardware transcoder cannot run here, so the
     * server's transcode setting sends publishing through software. The app asks for it as its
     * Application is created, which may be before or after the base class reseeds the server:
     * set before the class, and again with the reseed (under the server's lock, so no request
     * sees the seed's value in between).
     */
    @BeforeClass
    public static void useSoftwareTranscodeAtStart() {
        useSoftwareTranscode();
    }

    @Before
    @Override
    public void freshServerOnWifi() {
        synchronized (ApiServer.store()) {
            super.freshServerOnWifi();
            useSoftwareTranscode();
        }
    }

    private static void useSoftwareTranscode() {
        JsonObject cloud = new JsonObject();
        cloud.addProperty("isShowCloudTrans", "1");
        cloud.addProperty("isUseHardwareTransCode", "0");
        cloud.addProperty("maxLocalVideoDealDuration", "300");
        cloud.addProperty("minVideoBitrate", "2000");
        ApiServer.store().setConfigItem("cloud_trans", cloud);
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).destroy();
            }
        }
        idle(100);
    }

    /** Opens the screen the app started last, which must be of the given class; the screen before it goes behind. */
    private <T extends Activity> T openNext(Class<T> type) {
        Intent intent = nextStarted();
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause().stop();
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Home's record button, a 5 s clip, "next" to the edit screen and "next" to the publish screen (as PublishTest does). */
    private PublishActivity recordAndOpenPublish() {
        home.findViewById(cn.com.garmetra.module.homepage.R.id.record_view).performClick();
        idle(400);
        RecordActivity record = openNext(RecordActivity.class);
        RecordButton button = record.findViewById(cn.com.garmetra.module.record.R.id.btn_record);
        button.simulateTouch();
        idle(5000);
        button.simulateTouch();
        idle(1000);
        record.findViewById(cn.com.garmetra.module.record.R.id.tv_record_record_next).performClick();
        ContentEditActivity edit = openNext(ContentEditActivity.class);
        idle(500);
        edit.findViewById(cn.com.garmetra.lib.base.R.id.tv_right_btn).performClick();
        return openNext(PublishActivity.class);
    }

    /** Types the description, picks the first tag offered and taps publish. */
    private static void publish(PublishActivity publish, String title) {
        RecyclerView tags = publish.findViewById(cn.com.garmetra.module.record.R.id.rl_record_publish_tag);
        tags.measure(0, 0);
        tags.layout(0, 0, 1080, 1000);
        tags.getChildAt(0).findViewById(cn.com.garmetra.module.record.R.id.tv_record_publish_tag_text).performClick();
        ((TextView) publish.findViewById(cn.com.garmetra.module.record.R.id.et_record_publish_content)).setText(title);
        publish.findViewById(cn.com.garmetra.module.record.R.id.ll_record_publish_publish).performClick();
    }

    private VideoFragment followFeed() {
        for (android.support.v4.app.Fragment f : fragment(home, PlayFragment.class).getChildFragmentManager().getFragments()) {
            if (f instanceof VideoFragment && f.isVisible() && f.getArguments().getInt("TYPE_VIDEO_SOURCE") == 1) {
                return (VideoFragment) f;
            }
        }
        return null;
    }

    @Test
    public void publishingShowsTheUploadProgressThenTheNewVideoOnTopOfTheFollowingFeed() {
        ApiServer.store().follow("10001", "10002", true);
        int followed = ApiServer.store().videos(v -> ApiServer.store().isFollowing("10001", v.ownerUid) && !v.privacy).size();
        openHome();
        recommendFeed();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        login("13800000001");
        idle(200);

        // The banner over the feed: every text it shows while it is up (publishing runs off the
        // main thread and its steps reach the screen faster than a test can look).
        View banner = home.findViewById(R.id.ll_play_video_upload);
        TextView progress = home.findViewById(R.id.tv_play_video_upload_progress);
        List<String> shown = new ArrayList<>();
        progress.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                if (banner.getVisibility() == View.VISIBLE) {
                    shown.add(s.toString());
                }
            }
        });
        publish(recordAndOpenPublish(), "my new clip");
        waitFor(() -> "视频上传成功".equals(latestToast()));
        // Between the start (0 %) and the end (发布成功) the upload's progress shows as a percentage.
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.matches("正在发布 [1-9][0-9]?%")));
        assertEquals(home.getString(R.string.play_video_publish_success), shown.get(shown.size() - 1));

        Store.Video video = ApiServer.store().videos(v -> "my new clip".equals(v.title)).get(0);
        assertEquals("10001", video.ownerUid);
        // The home screen switched to the following tab; the new video is put before the followed user's.
        runUntil(() -> followFeed() != null && followFeed().getVideoAdapter() != null
                && followFeed().getVideoAdapter().getItemCount() == followed + 1
                && "my new clip".contentEquals(((TextView) onPage(followFeed(), R.id.tv_play_video_slogan)).getText()));
        // The banner fades away.
        runUntil(() -> banner.getVisibility() == View.GONE);
    }
}
