package cn.com.garmetra.record;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import apiserver.ApiServer;
import cn.com.garmetra.AppTestBase;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.ui.ContentEditActivity;
import cn.com.garmetra.module.record.ui.PublishActivity;
import cn.com.garmetra.module.record.ui.RecordActivity;
import cn.com.garmetra.module.record.widget.RecordButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the record area: the signed-in home screen, recording a clip and following the screens it opens. */
public abstract class RecordTestBase extends AppTestBase {

    /**
     * The device's hardware transcoder (MediaCodec) cannot run here: the server's transcode
     * setting, read when the app starts, sends publishing through the SDK's software transcode.
     */
    @BeforeClass
    public static void useSoftwareTranscode() {
        ApiServer.store().setConfigItem("cloud_trans", cloudTrans("0"));
    }

    @AfterClass
    public static void restoreTranscode() {
        ApiServer.store().setConfigItem("cloud_trans", cloudTrans("1"));
    }

    private static JsonObject cloudTrans(String hardware) {
        JsonObject cloud = new JsonObject();
        cloud.addProperty("isShowCloudTrans", "1");
        cloud.addProperty("isUseHardwareTransCode", hardware);
        cloud.addProperty("maxLocalVideoDealDuration", "300");
        cloud.addProperty("minVideoBitrate", "2000");
        return cloud;
    }

    protected static final List<Activity> opened = new ArrayList<>();

    /**
     * Screens of one test are destroyed when it ends, so their presenters leave the app's event
     * bus before the next test starts another app in this JVM.
     */
    @After
    public void destroyScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            Activity activity = opened.get(i);
            if (!activity.isDestroyed()) {
                controller(activity).pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /** The controller that built the screen, to take it through its lifecycle as the system does. */
    protected static ActivityController<?> controller(Activity activity) {
        try {
            Field controller = ShadowActivity.class.getDeclaredField("controller");
            controller.setAccessible(true);
            return (ActivityController<?>) controller.get(shadowOf(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app, grants what recording asks for and signs in user 10001; returns home. */
    protected Activity homeSignedIn() {
        Activity home = grantPermissionsAndGoHome(startLauncher());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        login("13800000001");
        opened.add(home);
        return home;
    }

    /** The record button of the home screen's bottom bar. */
    protected static RecordActivity openRecord(Activity home) {
        home.findViewById(cn.com.garmetra.module.homepage.R.id.record_view).performClick();
        idle(400);
        return openNext(RecordActivity.class);
    }

    /** Records one clip of the given length with taps on the record button. */
    protected static void recordFor(RecordActivity record, long millis) {
        RecordButton button = record.findViewById(R.id.btn_record);
        button.simulateTouch();
        idle(millis);
        button.simulateTouch();
        idle(1000);
    }

    /** Records a 5 s clip and goes on ("next") to the edit screen. */
    protected static ContentEditActivity recordAndEdit(RecordActivity record) {
        recordFor(record, 5000);
        record.findViewById(R.id.tv_record_record_next).performClick();
        waitForNextScreen();
        return openNext(ContentEditActivity.class);
    }

    /** "Next" on the edit screen opens the publish screen. */
    protected static PublishActivity openPublish(ContentEditActivity edit) {
        idle(500);
        edit.findViewById(cn.com.garmetra.lib.base.R.id.tv_right_btn).performClick();
        waitForNextScreen();
        return openNext(PublishActivity.class);
    }

    /** From home: record, edit, publish screen. */
    protected PublishActivity publishScreen() {
        return openPublish(recordAndEdit(openRecord(homeSignedIn())));
    }

    /** Types the description and taps the first video tag offered. */
    protected static void describe(PublishActivity publish, String title) {
        RecyclerView tags = publish.findViewById(R.id.rl_record_publish_tag);
        tags.measure(0, 0);
        tags.layout(0, 0, 1080, 1000);
        tags.getChildAt(0).findViewById(R.id.tv_record_publish_tag_text).performClick();
        ((TextView) publish.findViewById(R.id.et_record_publish_content)).setText(title);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
    }

    protected static void waitForNextScreen() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** Opens the screen the app started last, which must be of the given class. */
    protected static <T extends Activity> T openNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        opened.add(activity);
        return activity;
    }
}
