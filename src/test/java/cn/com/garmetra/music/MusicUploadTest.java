package cn.com.garmetra.music;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.music.R;
import cn.com.garmetra.module.music.ui.activity.MusicEditActivity;
import cn.com.garmetra.module.music.ui.activity.MusicUploadActivity;

import static org.junit.Assert.assertEquals;

/** Job 42: the device's own songs listed for upload, one chosen for editing. */
@RunWith(RobolectricTestRunner.class)
public class MusicUploadTest extends MusicTestBase {

    /** The device's audio index (MediaStore) with the rows a test puts in it. */
    public static class AudioIndex extends ContentProvider {
        static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void audioIndex(Object[]... rows) {
        AudioIndex.rows = new MatrixCursor(new String[]{MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.DATE_ADDED, MediaStore.Audio.AudioColumns.DURATION});
        for (Object[] row : rows) {
            AudioIndex.rows.addRow(row);
        }
        Robolectric.buildContentProvider(AudioIndex.class).create(MediaStore.AUTHORITY);
    }

    private static String song(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void localSongsOfRightLengthAreListedAndChosenOneOpensEditor() throws IOException {
        audioIndex(new Object[]{"rain.mp3", song("rain.mp3"), 2048, "Home", "Lu", 1L, 60_000L},
                new Object[]{"beep.mp3", song("beep.mp3"), 2048, "Home", "Lu", 2L, 3_000L});
        grantPermissionsAndGoHome(startLauncher());
        NavRouter.goMusicUpload("musicHome");
        MusicUploadActivity upload = openStarted(MusicUploadActivity.class);
        RecyclerView list = upload.findViewById(R.id.rv_music_local_music_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        ((CompoundButton) list.getChildAt(0).findViewById(R.id.rbtn_music_item_selected)).setChecked(true);
        Intent edit = nextStarted(MusicEditActivity.class);
        assertEquals("rain.mp3", edit.getStringExtra("musicTitle"));
        assertEquals("Lu", edit.getStringExtra("musicAuthor"));
        assertEquals(60_000L, edit.getLongExtra("musicDuration", 0));
        assertEquals("musicHome", edit.getStringExtra("musicFrom"));
    }

    @Test
    public void noLocalSongsSaysSo() {
        audioIndex();
        grantPermissionsAndGoHome(startLauncher());
        NavRouter.goMusicUpload("musicHome");
        MusicUploadActivity upload = openStarted(MusicUploadActivity.class);
        waitFor(() -> upload.getString(R.string.music_upload_local_empty).equals(latestToast()));
    }
}
