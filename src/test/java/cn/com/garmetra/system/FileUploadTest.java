/*
 * Drives the routed file cloud service against the API replacement's object store. The app is
 * started so the router can hand out the service, a temporary file of seeded random bytes is
 * uploaded through it, and an Outcome listener collects what the service reports, which the test
 * polls until the first event arrives. A plain upload and a resumable upload must each leave bytes
 * in the store equal to the file's. An upload to a bucket the store doesn't know must report the
 * store's error and leave nothing under the key.
 */
package cn.com.garmetra.system;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import apiserver.ApiServer;
import apiserver.Store;
import cn.com.garmetra.lib.base.bean.FileCloudErrorBean;
import cn.com.garmetra.lib.base.service.IFileCloudStoreService;
import cn.com.garmetra.lib.base.service.listener.FileCloudListener;

import com.sina.sngrape.router.Navigator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** The file service uploads through the OSS SDK with signatures from v1/oss/sign. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadTest extends SystemTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records what the service reports: "done", or "error:code:message". */
    private static final class Outcome implements FileCloudListener {
        /**
         * The tests poll this with waitFor until it is not empty and then judge by the first entry
         * only.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Only the latest currentSize is kept, so after a finished resumable upload it must equal
         * the file's length.
         */
        long progress;

        public void onSuccess() {
            events.add("done");
        }

        public void onError(FileCloudErrorBean error) {
            events.add("error:" + error.errCode + ":" + error.errMsg);
        }

        public void onProgress(long currentSize, long totalSize) {
            progress = currentSize;
        }
    }

    private File file(int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the content repeatable: two files of the same size
        // hold the same bytes.
        new Random(size).nextBytes(data);
        File f = tmp.newFile();
        Files.write(f.toPath(), data);
        return f;
    }

    private IFileCloudStoreService service() {
        grantPermissionsAndGoHome(startLauncher());
        return Navigator.getInstance().getService(IFileCloudStoreService.class);
    }

    @Test
    public void smallFileIsPutAndLargeFileUploadedInParts() throws Exception {
        IFileCloudStoreService oss = service();
        String key = oss.generateFileKey(".jpg");
        // Two keys asked for in a row must differ, so each upload gets its own object.
        assertNotEquals(key, oss.generateFileKey(".jpg"));
        File image = file(2048);
        Outcome put = new Outcome();
        oss.uploadFile(Store.IMG_BUCKET, key, image.getPath(), put);
        waitFor(() -> !put.events.isEmpty());
        assertEquals("done", put.events.get(0));
        assertArrayEquals(Files.readAllBytes(image.toPath()), ApiServer.store().object(Store.IMG_BUCKET, key).data);

        // A video is larger than one part: the resumable path uploads it in parts and completes it.
        String videoKey = oss.generateFileKey(".mp4");
        File video = file(700 * 1024);
        Outcome resumable = new Outcome();
        oss.resumableUpload(Store.VIDEO_BUCKET, videoKey, video.getPath(), resumable);
        waitFor(() -> !resumable.events.isEmpty());
        assertEquals("done", resumable.events.get(0));
        // The last progress report must cover the whole file, 700 * 1024 = 716800 bytes.
        assertEquals(video.length(), resumable.progress);
        assertArrayEquals(Files.readAllBytes(video.toPath()), ApiServer.store().object(Store.VIDEO_BUCKET, videoKey).data);
    }

    @Test
    public void uploadToUnknownBucketReportsTheServiceError() throws Exception {
        IFileCloudStoreService oss = service();
        String key = oss.generateFileKey(".jpg");
        Outcome put = new Outcome();
        oss.uploadFile("nobucket", key, file(100).getPath(), put);
        waitFor(() -> !put.events.isEmpty());
        // The pattern removes every line break and what follows it, so a message such as
        // "error:NoSuchBucket:The specified bucket does not exist.\nmore detail" is compared by
        // its first line alone.
        assertEquals("error:NoSuchBucket:The specified bucket does not exist.", put.events.get(0).replaceAll("\n.*", ""));
        // The key was never stored in the image bucket either, so the failed upload left nothing
        // behind.
        assertNull(ApiServer.store().object(Store.IMG_BUCKET, key));
    }
}
