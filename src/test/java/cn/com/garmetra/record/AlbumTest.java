/*
 * Exercises the record screen's three ways into content. The first picks background music in the
 * music library's web page and brings it back to recording. The second builds a slideshow from
 * photos picked in the album and its preview. The third chooses a local video, which is cut and
 * then edited. Photos and videos are inserted into the device media store with real files behind
 * their paths, and the album grids are laid out by hand so their item views exist. Each flow ends
 * by checking the extras of the intent that opens the next screen, or the toast that refuses a
 * choice.
 */
package cn.com.garmetra.record;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import cn.com.garmetra.lib.base.hybrid.fragment.BaseHybridFragment;
import cn.com.garmetra.module.music.ui.activity.MusicHomeActivity;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.ui.AlbumActivity;
import cn.com.garmetra.module.record.ui.ContentEditActivity;
import cn.com.garmetra.module.record.ui.PicPreviewActivity;
import cn.com.garmetra.module.record.ui.RecordActivity;
import cn.com.garmetra.module.record.ui.VideoEditActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Music for a recording, a photo slideshow and a local video, each from the record screen. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest extends RecordTestBase {

    /** Sends a call to a bridge handler the page's web view registered, as the page's script does. */
    private static String callBridge(BaseHybridFragment<?> page, String name, String data) throws Exception {
        // webView is private and declared on BaseHybridFragment, so it is looked up on that class
        // rather than on the page's runtime class.
        Field webView = BaseHybridFragment.class.getDeclaredField("webView");
        webView.setAccessible(true);
        // call returns a holder that is filled in when the handler answers; the wait polls until
        // it holds a value.
        AtomicReference<String> answer = call((View) webView.get(page), name, data);
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    private static BaseHybridFragment<?> page(Activity activity) {
        // Returns the first fragment that is a hybrid page; the activity must be a
        // FragmentActivity, or the cast fails.
        for (Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseHybridFragment) {
                return (BaseHybridFragment<?>) f;
            }
        }
        throw new AssertionError("no page");
    }

    @Test
    public void musicChosenInTheMusicLibraryComesBackToRecordingAndEditing() throws Exception {
        RecordActivity record = openRecord(homeSignedIn());
        click(record, R.id.tv_record_bgm_select);
        // Tapping the music select control opens the music library, whose hybrid page plays the
        // user's part here.
        BaseHybridFragment<?> page = page(openNext(MusicHomeActivity.class));

        // The page downloads the song the user taps, then opens the record link with it.
        @SuppressWarnings("unchecked")
        Map<String, String> pending = (Map<String, String>) field(page.getClass(), page, "pendingData");
        // The first page's data is queued for the page under hb.core.onFirstAjax; once it exists,
        // the first public song is taken from it.
        waitFor(() -> pending.containsKey("hb.core.onFirstAjax"));
        JsonObject song = JsonParser.parseString(pending.get("hb.core.onFirstAjax")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("data").getAsJsonArray("musics").get(0).getAsJsonObject();
        String musicUrl = song.get("musicUrl").getAsString();
        // The download's data.savedFilePath is the local copy that is handed on to recording.
        String saved = JsonParser.parseString(callBridge(page, "hb.core.downloadFile",
                "{\"fileUrl\":\"" + musicUrl + "\",\"fileName\":\"song.mp3\"}")).getAsJsonObject()
                .getAsJsonObject("data").get("savedFilePath").getAsString();
        // The link carries the song id, the saved path and the name as record.pg query parameters;
        // URL-encoding keeps slashes and non-ASCII text from breaking the query.
        String link = "biubiu://garmetra.com.cn/record.pg?musicId=" + song.get("musicId").getAsString()
                + "&filePath=" + URLEncoder.encode(saved, "UTF-8")
                + "&musicName=" + URLEncoder.encode(song.get("musicName").getAsString(), "UTF-8");
        String answer = callBridge(page, "hb.core.navigateTo", "{\"url\":\"" + link + "\"}");
        // The whole answer serves as the assertion message, so a failure shows what the handler
        // sent back.
        assertTrue(answer, answer.contains("\"result\":true"));

        // The record screen is a single task: the link comes back to the open one.
        android.content.Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric does not route the intent to the open screen, so the test checks its target
        // and then hands it to the existing activity with onNewIntent.
        assertEquals(RecordActivity.class.getName(), back.getComponent().getClassName());
        record.onNewIntent(back);
        // The chosen song's name becomes the text of the music select control.
        assertEquals(song.get("musicName").getAsString(),
                ((TextView) record.findViewById(R.id.tv_record_bgm_select)).getText().toString());
        ContentEditActivity edit = recordAndEdit(record);
        // The saved path and song id must reach the editor as KEY_MUSIC_PATH and KEY_MUSIC_ID.
        assertEquals(saved, edit.getIntent().getStringExtra("KEY_MUSIC_PATH"));
        assertEquals(song.get("musicId").getAsString(), edit.getIntent().getStringExtra("KEY_MUSIC_ID"));
    }

    private static Object field(Class<?> owner, Object target, String name) throws ReflectiveOperationException {
        // Walks from owner up through its superclasses, since the field may be declared on a
        // parent of the runtime class; the first class that declares the name wins.
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }

    /** Adds a file to the device's media store (which names its path) and writes its content there. */
    private static String addToMediaStore(android.net.Uri table, String folder, String name, ContentValues values,
            byte[] content) throws Exception {
        // RELATIVE_PATH picks the folder, and the media store derives from it the full path it
        // reports in DATA.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.SIZE, content.length);
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.net.Uri uri = resolver.insert(table, values);
        String path;
        // The inserted row is queried back for DATA, the absolute path the store assigned, so the
        // file can be written there.
        try (android.database.Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        File file = new File(path);
        // The folder may not exist yet; without mkdirs the stream could not open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return path;
    }

    /** Puts photos on the device and into its media store. */
    private static List<String> photosOnDevice(int count) throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // One 72 by 128 PNG is encoded once and its bytes are reused for every photo; width,
        // height and mime type go into each row.
        Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.WIDTH, 72);
            values.put(MediaStore.Images.ImageColumns.HEIGHT, 128);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
            // Files are named photo0.png, photo1.png and so on under DCIM, and the returned list
            // keeps that insertion order.
            paths.add(addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/", "photo" + i + ".png",
                    values, png.toByteArray()));
        }
        return paths;
    }

    private static View gridItem(RecyclerView grid, int position) {
        // Exact 1080 by 1600 specs give the grid a size, so layout binds the visible positions; a
        // position that is not laid out makes findViewHolderForAdapterPosition return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1600);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The slideshow's album: the slides tab opens the photo album on the device's images, and the create
     * button asks for photos first, then counts the ones picked.
     */
    @Test
    public void theSlidesAlbumShowsTheDevicesPhotosAndCountsThePicked() throws Exception {
        // Three photos, so photoAlbum waits for a grid of three items.
        photosOnDevice(3);
        RecordActivity record = openRecord(homeSignedIn());
        click(record, R.id.tab_slides);
        AlbumActivity album = openNext(AlbumActivity.class);
        RecyclerView grid = photoAlbum(album, 3);
        TextView create = album.findViewById(R.id.tv_record_create_slides);
        // With nothing picked, the create button only shows the empty-pick toast.
        create.performClick();
        idle(100);
        assertEquals(album.getString(R.string.record_album_create_slides_image_empty), latestToast());

        gridItem(grid, 0).findViewById(R.id.ll_image_check).performClick();
        gridItem(grid, 2).findViewById(R.id.ll_image_check).performClick();
        // Picking positions 0 and 2 turns the button text into the count format with "2", and the
        // picked strip holds the same two photos.
        assertEquals(album.getString(R.string.record_create_slides_count, "2"), create.getText().toString());
        RecyclerView picked = album.findViewById(R.id.recycler_record_select);
        assertEquals(2, picked.getAdapter().getItemCount());
    }

    /**
     * Two photos picked in the album, a third added in the preview a tap on a photo
     * opens; the create button builds the slideshow and opens it in the editor.
     */
    @Test
    public void photosPickedInTheAlbumAndItsPreviewBecomeASlideshowInTheEditor() throws Exception {
        List<String> photos = photosOnDevice(3);
        RecordActivity record = openRecord(homeSignedIn());
        click(record, R.id.tab_slides);
        AlbumActivity album = openNext(AlbumActivity.class);
        RecyclerView grid = photoAlbum(album, 3);
        gridItem(grid, 0).findViewById(R.id.ll_image_check).performClick();
        gridItem(grid, 2).findViewById(R.id.ll_image_check).performClick();

        // Tapping a photo's body rather than its check opens the preview at that photo, hence
        // current item 1.
        gridItem(grid, 1).findViewById(R.id.rl_album_container).performClick();
        PicPreviewActivity preview = openNext(PicPreviewActivity.class);
        android.support.v4.view.ViewPager pager = preview.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        View unpicked = null;
        // Only an unpicked photo shows this check in the preview. The loop asserts that at most
        // one child shows it and keeps that view, and the click below needs one to have been
        // found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View check = pager.getChildAt(i).findViewById(R.id.iv_record_preview_check);
            if (check.getVisibility() == View.VISIBLE) {
                assertEquals(null, unpicked);
                unpicked = check;
            }
        }
        unpicked.performClick();
        // Back returns to the album, which must then count all three photos after the idle.
        preview.onBackPressed();
        idle(100);
        TextView create = album.findViewById(R.id.tv_record_create_slides);
        assertEquals(album.getString(R.string.record_create_slides_count, "3"), create.getText().toString());

        create.performClick();
        // Building the slideshow takes time, so the test waits for the next screen before reading
        // its intent.
        waitForNextScreen();
        ContentEditActivity edit = openNext(ContentEditActivity.class);
        // This flow is expected to pass 1003 as KEY_FROM_TYPE, and the built video must exist and
        // be non-empty.
        assertEquals(1003, edit.getIntent().getIntExtra("KEY_FROM_TYPE", 0));
        File video = new File(edit.getIntent().getStringExtra("KEY_VIDEO_MIX_MUSIC_BG_PATH"));
        assertTrue(video.length() > 0);
    }

    /** A photo picked in the album and unpicked in its preview is no longer picked in the album. */
    @Test
    public void aPhotoUnpickedInThePreviewIsUnpickedInTheAlbum() throws Exception {
        photosOnDevice(2);
        RecordActivity record = openRecord(homeSignedIn());
        click(record, R.id.tab_slides);
        AlbumActivity album = openNext(AlbumActivity.class);
        RecyclerView grid = photoAlbum(album, 2);
        gridItem(grid, 0).findViewById(R.id.ll_image_check).performClick();

        // The preview opens on the single picked photo; its index control is visible only while it
        // is picked, and clicking it unpicks the photo.
        gridItem(grid, 0).findViewById(R.id.rl_album_container).performClick();
        PicPreviewActivity preview = openNext(PicPreviewActivity.class);
        android.support.v4.view.ViewPager pager = preview.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View picked = pager.getChildAt(i).findViewById(R.id.tv_record_preview_index);
            if (picked.getVisibility() == View.VISIBLE) {
                picked.performClick();
            }
        }
        preview.onBackPressed();
        idle(100);
        TextView create = album.findViewById(R.id.tv_record_create_slides);
        // With nothing picked, the create button falls back to its plain text without a count.
        assertEquals(album.getString(R.string.record_create_slides), create.getText().toString());
    }

    /** Puts videos of the given lengths (ms) on the device and into its media store. */
    private static List<String> videosOnDevice(long... durations) throws Exception {
        List<String> paths = new ArrayList<>();
        // Each video is recorded as a 720 by 1280 mp4 with the given duration, backed by 4096 zero
        // bytes under Movies.
        for (int i = 0; i < durations.length; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.VideoColumns.WIDTH, 720);
            values.put(MediaStore.Video.VideoColumns.HEIGHT, 1280);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DURATION, durations[i]);
            paths.add(addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/", "video" + i + ".mp4",
                    values, new byte[4096]));
        }
        return paths;
    }

    private static RecyclerView photoAlbum(AlbumActivity album, int count) {
        // KEY_TYPE_ALBUM is 1 for the photo album here and 2 in videoAlbum; each helper checks the
        // mode before waiting on the grid with its own view id.
        assertEquals(1, album.getIntent().getIntExtra("KEY_TYPE_ALBUM", 0));
        RecyclerView grid = album.findViewById(R.id.recycler);
        waitFor(() -> grid.getAdapter().getItemCount() == count);
        return grid;
    }

    private static RecyclerView videoAlbum(AlbumActivity album, int count) {
        assertEquals(2, album.getIntent().getIntExtra("KEY_TYPE_ALBUM", 0));
        RecyclerView grid = album.findViewById(R.id.recycler_record_album_video);
        waitFor(() -> grid.getAdapter().getItemCount() == count);
        return grid;
    }

    @Test
    public void aLocalVideoIsCutAndOpensInTheEditor() throws Exception {
        // One 8-second video, inside the accepted range.
        String path = videosOnDevice(8000).get(0);
        RecordActivity record = openRecord(homeSignedIn());
        click(record, R.id.ll_record_video_select);
        RecyclerView grid = videoAlbum(openNext(AlbumActivity.class), 1);
        gridItem(grid, 0).findViewById(R.id.rl_album_container).performClick();

        VideoEditActivity cut = openNext(VideoEditActivity.class);
        // The cut screen receives the chosen path under KEY_VIDEO_Draft.
        assertEquals(path, cut.getIntent().getStringExtra("KEY_VIDEO_Draft"));
        idle(500);
        // The title bar's right button confirms the cut and starts building the edited file.
        click(cut, cn.com.garmetra.lib.base.R.id.tv_right_btn);
        waitForNextScreen();
        ContentEditActivity edit = openNext(ContentEditActivity.class);
        // A local video is expected to pass 1004 as KEY_FROM_TYPE, with a non-empty cut file under
        // KEY_VIDEO_Draft.
        assertEquals(1004, edit.getIntent().getIntExtra("KEY_FROM_TYPE", 0));
        assertTrue(new File(edit.getIntent().getStringExtra("KEY_VIDEO_Draft")).length() > 0);
    }

    @Test
    public void videosTooShortOrTooLongAreRefusedWithTheirLimit() throws Exception {
        // 2 s and 400 s fall outside the limits on either side: the 4 s minimum and the 300 s
        // maximum that the toasts name.
        videosOnDevice(2000, 400_000);
        RecordActivity record = openRecord(homeSignedIn());
        click(record, R.id.ll_record_video_select);
        AlbumActivity album = openNext(AlbumActivity.class);
        RecyclerView grid = videoAlbum(album, 2);

        gridItem(grid, 0).findViewById(R.id.rl_album_container).performClick();
        idle(100);
        // The minimum appears in the toast as the whole number of seconds, "4".
        assertEquals(album.getString(R.string.record_album_video_select_min_duration, "4"), latestToast());
        gridItem(grid, 1).findViewById(R.id.rl_album_container).performClick();
        idle(100);
        // The longest local video comes from the server's cloud_trans setting (300 s).
        assertEquals(album.getString(R.string.record_album_video_select_max_duration, "300"), latestToast());
        // Neither refused tap starts any screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
