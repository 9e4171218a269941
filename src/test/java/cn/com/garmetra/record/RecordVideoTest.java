package cn.com.garmetra.record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.com.garmetra.module.record.ui.ContentEditActivity;
import cn.com.garmetra.module.record.ui.RecordActivity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a clip with the record button, and going on to edit it (the edit screen's start), also after leaving and coming back. */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest extends RecordTestBase {

    @Test
    public void aRecordedClipIsSavedAndOpensInTheEditor() {
        RecordActivity record = openRecord(homeSignedIn());
        ContentEditActivity edit = recordAndEdit(record);
        File clip = new File(edit.getIntent().getStringExtra("KEY_VIDEO_Draft"));
        assertTrue(clip.length() > 0);
    }

    /** Leaving the record screen (the music picker, the home key) and coming back shows it as it was; a clip still edits. */
    @Test
    public void leavingAndComingBackShowsTheRecordScreenAsLeft() {
        RecordActivity record = openRecord(homeSignedIn());
        controller(record).pause();
        idle(1000);
        controller(record).resume();
        idle(1000);
        assertNull(shownDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        recordAndEdit(record);
    }
}
