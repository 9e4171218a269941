/*
 * Asks the system media scanner to index every regular file in the xiami/audios folder of external
 * storage. Once all of them are done, it releases the scanner connection. A counter is set to the
 * number of files before any scan is queued, and each completion decrements it; reaching zero
 * marks the last scan. release then disconnects and clears the static scanner field if the field
 * still holds that connection.
 */
package cn.com.garmetra.module.music.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import cn.com.garmetra.lib.base.app.AppContext;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.utils.LogUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class MusicScanner {
    private static MediaScannerConnection scanner;
    /**
     * Computed once, when the class loads, from the external storage root. A later change to that
     * root is not picked up.
     */
    private static final String scanDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xiami" + File.separator + "audios";

    /**
     * Each call uses its own connection, kept in the static field while it is the latest one.
     * Each regular file in the folder is handed to scanFile, with the MIME type inferred from
     * the file name.
     */
    public static void scanMusicFiles() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 1708, new Class[0],
                void.class).isSupported) {
            return;
        }

        // The array and the counter are locals captured by this call's own client, so overlapping
        // calls keep separate counts.
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
        final AtomicInteger pending = new AtomicInteger();
        scanner = new MediaScannerConnection(
                AppContext.getAppContext(),
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    public static ChangeQuickRedirect patchRedirect;

                    public void onMediaScannerConnected() {
                        if (PatchProxy.proxy(new Object[0],
                                this, patchRedirect, false, 1709, new Class[0],
                                void.class).isSupported) {
                            return;
                        }

                        try{
                            LogUtils.debug("MusicScanUtil", new Object[]{"onMediaScannerConnected"});
                            // listFiles returns null when the folder is missing or unreadable.
                            // Both that case and a folder that holds only subfolders end with
                            // count 0.
                            File[] files = new File(scanDirectory).listFiles();
                            int count = 0;
                            if (files != null) {
                                for (File file : files) {
                                    if (file.isFile()) {
                                        count++;
                                    }
                                }
                            }
                            // With nothing to scan, no completion would ever arrive, so the
                            // connection is released at once instead of waiting.
                            if (count == 0) {
                                release(connection[0]);
                                return;
                            }
                            // The count is stored before the first scanFile call because
                            // completions may arrive while the loop is still queuing files. For
                            // example, three files set pending to 3, and the third completion
                            // brings it to 0 and triggers release.
                            pending.set(count);
                            // files cannot be null here, because count is above zero.
                            for (File file : files) {
                                if (file.isFile()) {
                                    connection[0].scanFile(file.getAbsolutePath(), null);
                                }
                            }
                        }
                        catch(Exception e){
                            LogUtils.logException(e);
                        }
                    }

                    public void onScanCompleted(String path, Uri uri) {
                        if (PatchProxy.proxy(new Object[]{path, uri},
                                this, patchRedirect, false, 1710,
                                new Class[]{String.class, Uri.class}, void.class).isSupported) {
                            return;
                        }

                        LogUtils.debug("MusicScanUtil", new Object[]{"onScanCompleted"});
                        // Only the completion that brings the count to zero releases the
                        // connection, so it stays open until every queued file has been scanned.
                        if (pending.decrementAndGet() == 0) {
                            release(connection[0]);
                        }
                    }
                }
        );
        // Stored before connect so that both callbacks can reach this call's connection.
        connection[0] = scanner;
        scanner.connect();
    }

    /**
     * Disconnects the given connection and clears scanner only if the field still points at it.
     * Finishing an older scan therefore never drops a newer one.
     */
    private static void release(MediaScannerConnection connection) {
        connection.disconnect();
        if (scanner == connection) {
            scanner = null;
        }
    }

    public static ChangeQuickRedirect patchRedirect;
}
