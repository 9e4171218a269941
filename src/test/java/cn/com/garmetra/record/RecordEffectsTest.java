/*
 * Robolectric tests that open the record screen from a signed-in home screen, change beauty, face,
 * filter and count-down settings through its views, and check the results. Some checks read the
 * video SDK's state by reflection: sdkPart reads a named private field off the SDK's static
 * "instance", and requestedFilter and beautyStrength build on it. item lays out a RecyclerView at
 * a fixed size so that a row exists before it is clicked. Each test opens its own screen, and the
 * base class's @After destroys the screens afterwards.
 */
package cn.com.garmetra.record;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.sina.sinavideo.IVideoSdkShortVideo;
import com.sina.sinavideo.VideoSdkShortVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.bean.BeautyFaceType;
import cn.com.garmetra.module.record.bean.BeautyFilterType;
import cn.com.garmetra.module.record.ui.RecordActivity;
import cn.com.garmetra.module.record.widget.RecordButton;
import cn.com.garmetra.service.record.store.config.RecordConfigStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Beauty, face and filters on the record screen, and the count-down before recording. */
@RunWith(RobolectricTestRunner.class)
public class RecordEffectsTest extends RecordTestBase {

    /** A field of the camera pipeline the record screen runs (the video SDK's own instance). */
    private static Object sdkPart(String name) throws ReflectiveOperationException {
        // The field is static, so it is read with get(null) and needs no owner object.
        Field instance = VideoSdkShortVideo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // getDeclaredField finds only fields that VideoSdkShortVideo itself declares, so renaming
        // the field fails here with NoSuchFieldException.
        Field field = VideoSdkShortVideo.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(instance.get(null));
    }

    private static int requestedFilter() throws ReflectiveOperationException {
        Object tone = sdkPart("magicToneFilter");
        // The lookup uses the runtime class of the filter object, so "requestedType" must be
        // declared on that exact class and not on a superclass.
        Field requested = tone.getClass().getDeclaredField("requestedType");
        requested.setAccessible(true);
        // getInt needs an int (or narrower primitive) field, or it throws
        // IllegalArgumentException.
        return requested.getInt(tone);
    }

    private static float beautyStrength() throws ReflectiveOperationException {
        Object group = sdkPart("groupBeautyFilter");
        // getMethod also finds inherited public methods; the Object that invoke returns is unboxed
        // by the float cast.
        return (float) group.getClass().getMethod("getStrength").invoke(group);
    }

    private static View item(RecordActivity record, int listId, int position) {
        RecyclerView list = record.findViewById(listId);
        // No real layout pass runs here. Without the explicit measure and layout,
        // findViewHolderForAdapterPosition returns null and reading itemView would throw
        // NullPointerException.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        // This holds only if the row at the position was laid out inside the 1080x400 area.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aFilterAndAFaceLevelPickedInTheBeautyPanelReachTheCamera() throws Exception {
        RecordActivity record = openRecord(homeSignedIn());
        idle(500);
        click(record, R.id.ll_record_video_beautify);
        idle(400);
        assertEquals(View.VISIBLE, record.findViewById(R.id.ll_record_beauty).getVisibility());

        // Row 1 is clicked, and the wait and the pager check below both assume that row 1 is
        // TYPE_YT.
        item(record, R.id.recy_record_beauty_filter, 1).findViewById(R.id.iv_filter).performClick();
        // The catch is needed because the lambda body may not throw the checked reflective
        // exception, so it is rethrown unchecked.
        waitFor(() -> {
            try {
                return requestedFilter() == BeautyFilterType.TYPE_YT.magicFilterType.ordinal();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // The swipe pager over the preview follows the panel's choice.
        ViewPager pager = record.findViewById(R.id.vp_record_filter);
        // The pager's item number can be past the number of filters, so only the remainder is
        // compared. For example, with 10 filters, item 21 gives 1.
        assertEquals(1, pager.getCurrentItem() % BeautyFilterType.values().length);

        click(record, R.id.tab_record_beauty_face);
        item(record, R.id.recy_record_beauty_face, 1).findViewById(R.id.rl_record_beauty_face).performClick();
        idle(200);
        // The 0.0001 delta allows for float rounding of the stored strength.
        assertEquals(BeautyFaceType.TYPE_1.beautyLevel, beautyStrength(), 0.0001f);

        // Leaving the screen keeps the choices for the next recording.
        record.finish();
        // The screens are torn down before the store is read, so the check covers what is kept
        // after leaving. The later @After finds the list already cleared.
        destroyScreens();
        assertEquals(BeautyFaceType.TYPE_1.value, RecordConfigStore.getInstance().getFaceLevel(3));
        assertEquals(BeautyFilterType.TYPE_YT.name(), RecordConfigStore.getInstance().getFilter(""));
    }

    @Test
    public void swipingTheFilterPagerSelectsTheNextFilterInThePanel() throws Exception {
        RecordActivity record = openRecord(homeSignedIn());
        idle(500);
        ViewPager pager = record.findViewById(R.id.vp_record_filter);
        // The expected filter wraps around the list. For example, with 10 filters and current item
        // 9, (9 + 2) % 10 picks index 1.
        BeautyFilterType next = BeautyFilterType.values()[(pager.getCurrentItem() + 2) % BeautyFilterType.values().length];
        pager.setCurrentItem(pager.getCurrentItem() + 2);
        idle(300);
        // The swipe alone must change the filter requested from the SDK.
        assertEquals(next.magicFilterType.ordinal(), requestedFilter());
        RecyclerView filters = record.findViewById(R.id.recy_record_beauty_filter);
        // The panel's adapter has to follow the pager as well.
        assertEquals(next.name(),
                ((cn.com.garmetra.module.record.adapter.BeautyFilterAdapter) filters.getAdapter()).getSelectedFilterName());
    }
    @Test
    public void theCountDownStartsRecordingAndStopsAtThePickedTime() {
        RecordActivity record = openRecord(homeSignedIn());
        idle(500);
        click(record, R.id.iv_count_down);
        idle(400);
        assertEquals(View.VISIBLE, record.findViewById(R.id.ll_count_down_layout).getVisibility());

        // Tap the timeline at 30 % of its 15 s: recording is to stop at 4.5 s.
        View timeline = record.findViewById(R.id.cdv_record);
        float x = timeline.getWidth() * 0.3f;
        // The touch is sent as a down and an up at the same x, with y at 10 so that it lands
        // inside the view.
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        click(record, R.id.tv_count_down_action_btn);

        RecordButton button = record.findViewById(R.id.btn_record);
        // The wait ends only when some duration is recorded and the button has stopped by itself,
        // with no stop tap sent.
        waitFor(() -> record.getCurrDuration() > 0 && !button.isRecording());
        assertEquals(View.GONE, record.findViewById(R.id.ll_count_down_layout).getVisibility());
        int recorded = record.getCurrDuration();
        // 4000 to 5999 ms gives slack around 4.5 s for frame and polling timing.
        assertTrue("recorded " + recorded, recorded >= 4000 && recorded < 6000);
        assertEquals(View.VISIBLE, record.findViewById(R.id.tv_record_record_next).getVisibility());
    }

    @Test
    public void backClosesAnOpenCountDownPanelBeforeLeaving() {
        RecordActivity record = openRecord(homeSignedIn());
        idle(500);
        click(record, R.id.iv_count_down);
        idle(400);
        // The first back press is expected to close the panel and keep the screen open.
        record.onBackPressed();
        idle(400);
        assertEquals(View.GONE, record.findViewById(R.id.ll_count_down_layout).getVisibility());
        assertTrue(!record.isFinishing());
        record.onBackPressed();
        // Only the second back press finishes the screen.
        assertTrue(record.isFinishing());
    }
}
