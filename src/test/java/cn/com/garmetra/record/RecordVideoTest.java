package cn.com.garmetra.record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.com.garmetra.module.record.ui.ContentEditActivity;
import cn.com.garmetra.module.record.ui.RecordActivity;

import static org.junit.Assert.assertTrue;

/** Job 27: recording a clip with the record button, and going on to edit it (job 32's start). */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest extends RecordTestBase {

    @Test
    public void aRecordedClipIsSavedAndOpensInTheEditor() {
        RecordActivity record = openRecord(homeSignedIn());
        ContentEditActivity edit = recordAndEdit(record);
        File clip = new File(edit.getIntent().getStringExtra("KEY_VIDEO_Draft"));
        assertTrue(clip.length() > 0);
    }
}
