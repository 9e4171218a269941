package cn.com.garmetra.record;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.garmetra.lib.base.util.NavigationUtil;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.presenter.ContentEditPresenter;
import cn.com.garmetra.module.record.ui.ContentEditActivity;
import cn.com.garmetra.module.record.ui.PublishActivity;
import cn.com.garmetra.module.record.widget.RecordSeekBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On the edit screen a song is added, cropped, the volumes set and a cover chosen. */
@RunWith(RobolectricTestRunner.class)
public class ContentEditTest extends RecordTestBase {

    /** The device's media player opens any song as a 30 s track. */
    @Before
    public void songsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @Test
    public void musicIsCroppedVolumesSetAndACoverChosen() throws Exception {
        ContentEditActivity edit = recordAndEdit(openRecord(homeSignedIn()));
        ContentEditPresenter presenter = (ContentEditPresenter) edit.getPresenter();
        View container = edit.findViewById(R.id.ll_record_content_edit_container);
        openSongCrop(edit, presenter);
        assertEquals(View.VISIBLE, container.getVisibility());
        click(edit, R.id.iv_record_crop_music_complete);
        assertEquals(View.GONE, container.getVisibility());
        waitFor(presenter::hasCroppedBgm);

        click(edit, R.id.ll_record_voice_control);
        idle(100);
        ((RecordSeekBar) edit.findViewById(R.id.sb_record_video_music)).setCurrProgress(0.5f);
        ((RecordSeekBar) edit.findViewById(R.id.sb_record_bg_music)).setCurrProgress(0.3f);
        click(edit, R.id.iv_record_music_voice_complete);
        idle(500);
        assertEquals(View.GONE, container.getVisibility());
        // Opened again, the panel shows the volumes that were set.
        click(edit, R.id.ll_record_voice_control);
        idle(100);
        assertEquals(0.5f, ((RecordSeekBar) edit.findViewById(R.id.sb_record_video_music)).getCurrProgress(), 0.01f);
        assertEquals(0.3f, ((RecordSeekBar) edit.findViewById(R.id.sb_record_bg_music)).getCurrProgress(), 0.01f);
        click(edit, R.id.iv_record_voice_control_back);
        idle(100);

        click(edit, R.id.tab_record_cover);
        idle(100);
        View complete = edit.findViewById(R.id.iv_record_cover_complete);
        waitFor(complete::isEnabled);
        complete.performClick();
        waitFor(() -> presenter.videoCoverFile != null && container.getVisibility() == View.GONE);

        PublishActivity publish = openPublish(edit);
        assertEquals(presenter.videoCoverFile.getAbsolutePath(), publish.getIntent().getStringExtra("KEY_VIDEO_COVER_PATH"));
        assertTrue(presenter.videoCoverFile.length() > 0);
    }

    /** Without a song the crop entry is dimmed and a tap on it leaves the screen as it was. */
    @Test
    public void cropNeedsASong() {
        ContentEditActivity edit = recordAndEdit(openRecord(homeSignedIn()));
        View editMusic = edit.findViewById(R.id.ll_record_edit_music);
        assertFalse(editMusic.isEnabled());
        assertEquals(0.5f, editMusic.getAlpha(), 0.01f);
        editMusic.performClick();
        idle(100);
        assertEquals(View.GONE, edit.findViewById(R.id.ll_record_content_edit_container).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_record_content_edit_bottom).getVisibility());
    }

    /** When the song is gone by the time it is cropped, the crop fails and its loading dialog closes. */
    @Test
    public void aFailedCropClosesItsLoadingDialog() throws Exception {
        ContentEditActivity edit = recordAndEdit(openRecord(homeSignedIn()));
        ContentEditPresenter presenter = (ContentEditPresenter) edit.getPresenter();
        openSongCrop(edit, presenter);
        assertTrue(new File(presenter.getBgmPath()).delete());
        click(edit, R.id.iv_record_crop_music_complete);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertFalse(presenter.hasCroppedBgm());
    }

    /** The screen is left within the 200 ms between the song's mix and its playback. */
    @Test
    public void leavingJustAfterAMixDoesNotPlayItOnTheClosedScreen() throws Exception {
        ContentEditActivity edit = recordAndEdit(openRecord(homeSignedIn()));
        ContentEditPresenter presenter = (ContentEditPresenter) edit.getPresenter();
        addSong(edit, 30000);
        waitFor(() -> presenter.mixVideoFile != null);
        controller(edit).pause().stop().destroy();
        idle(300);
    }

    /** Back closes an open panel first and leaves the screen only when none is open. */
    @Test
    public void backClosesTheOpenPanelBeforeTheScreen() {
        ContentEditActivity edit = recordAndEdit(openRecord(homeSignedIn()));
        View container = edit.findViewById(R.id.ll_record_content_edit_container);
        click(edit, R.id.tab_record_cover);
        idle(100);
        assertEquals(View.VISIBLE, container.getVisibility());
        edit.onBackPressed();
        idle(100);
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(edit.isFinishing());

        click(edit, R.id.ll_record_voice_control);
        idle(100);
        edit.onBackPressed();
        idle(100);
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(edit.isFinishing());

        edit.onBackPressed();
        assertTrue(edit.isFinishing());
    }

    /** Adds a 30 s song, waits for the clip mixed with it and opens the song's crop panel. */
    private static void openSongCrop(ContentEditActivity edit, ContentEditPresenter presenter) throws Exception {
        addSong(edit, 30000);
        idle(1000);
        // The clip mixed with the song plays; the player reports its length.
        waitFor(() -> presenter.mixVideoFile != null && presenter.videoDuration > 0);
        View editMusic = edit.findViewById(R.id.ll_record_edit_music);
        assertTrue(editMusic.isEnabled());
        editMusic.performClick();
        idle(100);
        RecyclerView waves = edit.findViewById(R.id.recycler_record_crop_music);
        waitFor(() -> waves.getAdapter() != null && waves.getAdapter().getItemCount() > 0);
    }

    /**
     * The music page's "use" link (contentEdit.pg) with a song it downloaded of the given
     * length: the edit screen is singleTask, so the open one gets the link as a new intent.
     */
    private static void addSong(ContentEditActivity edit, int millis) throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "biubiu/music/40004.mp3");
        song.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[4096]);
        }
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        NavigationUtil.navigateTo("biubiu://garmetra.com.cn/contentEdit.pg?musicId=40004&filePath="
                + song.getAbsolutePath() + "&musicName=song&musicCoverUrl=", edit, 0);
        waitForNextScreen();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityInfo info = edit.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        controller(edit).newIntent(intent);
    }
}
