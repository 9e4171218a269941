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
import android.widget.EditText;

import apiserver.ApiServer;
import apiserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.com.garmetra.lib.base.util.NavRouter;
import cn.com.garmetra.module.music.R;
import cn.com.garmetra.module.music.ui.activity.MusicEditActivity;
import cn.com.garmetra.module.music.ui.activity.MusicUploadActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The device's own songs listed for upload, one chosen for editing. */
@RunWith(RobolectricTestRunner.class)
public class MusicUploadTest extends MusicTestBase {

    /** The device's audio index (MediaStore) with the rows a test puts in it. */
    public static class AudioIndex extends ContentProvider {
        /**
         * Static and shared across tests: each audioIndex call replaces it, and query hands back
         * this same cursor object for any request.
         */
        static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored, so the 3-second row is still returned;
            // the single listed item in chooseSong therefore comes from the app's own filtering.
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
        // This column order fixes the order of values in each row passed in: name, path, size,
        // album, artist, date added, duration in ms.
        AudioIndex.rows = new MatrixCursor(new String[]{MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.DATE_ADDED, MediaStore.Audio.AudioColumns.DURATION});
        for (Object[] row : rows) {
            AudioIndex.rows.addRow(row);
        }
        // Registering under MediaStore.AUTHORITY routes the app's media store queries to
        // AudioIndex; with no rows, the cursor is empty.
        Robolectric.buildContentProvider(AudioIndex.class).create(MediaStore.AUTHORITY);
    }

    private static String song(String name) throws IOException {
        // The file is created under the Music folder of external storage so that the DATA column
        // points at a file that exists; its 2048 zero bytes match the SIZE given in the rows.
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        return file.getAbsolutePath();
    }

    /** From the home screen: the upload page lists the device's songs and one is chosen. */
    private Intent chooseSong() throws IOException {
        // rain.mp3 lasts 60 000 ms and beep.mp3 lasts 3 000 ms; the list is expected to hold one
        // item, so the short song is left out.
        audioIndex(new Object[]{"rain.mp3", song("rain.mp3"), 2048, "Home", "Lu", 1L, 60_000L},
                new Object[]{"beep.mp3", song("beep.mp3"), 2048, "Home", "Lu", 2L, 3_000L});
        grantPermissionsAndGoHome(startLauncher());
        NavRouter.goMusicUpload("musicHome");
        MusicUploadActivity upload = openStarted(MusicUploadActivity.class);
        RecyclerView list = upload.findViewById(R.id.rv_music_local_music_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list by hand creates its child views; without this,
        // getChildAt(0) has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        ((CompoundButton) list.getChildAt(0).findViewById(R.id.rbtn_music_item_selected)).setChecked(true);
        // Checking the first row's button is the choice, and it starts MusicEditActivity, whose
        // intent is returned for its extras.
        return nextStarted(MusicEditActivity.class);
    }

    @Test
    public void localSongsOfRightLengthAreListedAndChosenOneOpensEditor() throws IOException {
        Intent edit = chooseSong();
        // The title comes from DISPLAY_NAME, the author from ARTIST and the duration from
        // DURATION, while musicFrom echoes the value given to goMusicUpload.
        assertEquals("rain.mp3", edit.getStringExtra("musicTitle"));
        assertEquals("Lu", edit.getStringExtra("musicAuthor"));
        assertEquals(60_000L, edit.getLongExtra("musicDuration", 0));
        assertEquals("musicHome", edit.getStringExtra("musicFrom"));
    }

    @Test
    public void noLocalSongsSaysSo() {
        // With no rows, the upload screen is expected to show its empty-list toast; the test polls
        // for it because it may appear after the screen starts.
        audioIndex();
        grantPermissionsAndGoHome(startLauncher());
        NavRouter.goMusicUpload("musicHome");
        MusicUploadActivity upload = openStarted(MusicUploadActivity.class);
        waitFor(() -> upload.getString(R.string.music_upload_local_empty).equals(latestToast()));
    }

    /** Opens the editor for the chosen song, which the device's media player knows (60 s). */
    private MusicEditActivity openEditor() throws IOException {
        Intent chosen = chooseSong();
        // The shadow media player needs media info registered for a data source before the editor
        // uses it; 60 000 ms matches the indexed duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chosen.getStringExtra("musicPath")),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // The editor is built straight from the chosen intent, since nextStarted has already taken
        // it off the started-activity list.
        return Robolectric.buildActivity(MusicEditActivity.class, chosen).setup().get();
    }

    private static void chooseFirstCategory(MusicEditActivity edit) {
        RecyclerView tags = edit.findViewById(R.id.rl_music_sort_recycler);
        // Categories fill in after the screen starts, so the test waits for a non-empty adapter
        // before laying out the list and tapping the first tag.
        waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getItemCount() > 0);
        tags.measure(0, 0);
        tags.layout(0, 0, 1080, 1920);
        tags.getChildAt(0).findViewById(R.id.tv_music_edit_tag_text).performClick();
    }

    /** The chosen song, with a category, cut, uploaded and published as the user's music. */
    @Test
    public void editedSongIsUploadedAndPublished() throws IOException {
        login("13800000001");
        MusicEditActivity edit = openEditor();
        chooseFirstCategory(edit);
        edit.findViewById(R.id.tv_music_up_load).performClick();

        Store store = ApiServer.store();
        // Publishing ends in the store, so the test polls for a music titled rain.mp3 owned by uid
        // 10001.
        waitFor(() -> !store.musics(m -> "rain.mp3".equals(m.title) && "10001".equals(m.ownerUid)).isEmpty());
        Store.Music published = store.musics(m -> "rain.mp3".equals(m.title)).get(0);
        assertEquals("Lu", published.author);
        // The first category tapped is expected to carry id "1", and fileKey must name an object
        // stored in the image bucket.
        assertEquals("1", published.cateId);
        assertTrue(store.object(Store.IMG_BUCKET, published.fileKey) != null);
        waitFor(edit::isFinishing);
    }

    @Test
    public void publishRefusedWithoutCategoryOrWithDirtyWordInTitle() throws IOException {
        Store store = ApiServer.store();
        // Registering a dirty word in the store makes the server reject any text that contains it.
        store.addDirtyWord("坏词");
        login("13800000001");
        MusicEditActivity edit = openEditor();
        // With no category chosen, this tap is refused at once with the missing-tag toast.
        edit.findViewById(R.id.tv_music_up_load).performClick();
        assertEquals(edit.getString(R.string.music_edit_tag_null_toast), latestToast());

        chooseFirstCategory(edit);
        ((EditText) edit.findViewById(R.id.et_music_edit_author_name)).setText("雨 坏词");
        edit.findViewById(R.id.tv_music_up_load).performClick();
        // The refusal arrives as a toast naming the word; String.valueOf keeps the check from
        // failing while no toast has been shown yet.
        waitFor(() -> String.valueOf(latestToast()).contains("坏词"));
        // Nothing containing the word is stored, and the editor stays open.
        assertTrue(store.musics(m -> m.title.contains("坏词")).isEmpty());
        assertFalse(edit.isFinishing());
    }
}
