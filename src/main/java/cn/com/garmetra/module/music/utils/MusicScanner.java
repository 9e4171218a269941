package cn.com.garmetra.module.music.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import cn.com.garmetra.lib.base.app.AppContext;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.utils.LogUtils;

import java.io.File;

public class MusicScanner {
    private static MediaScannerConnection scanner;
    /**
     * Computed once, at class load, from the external storage root, so a later change to that root
     * is not seen.
     */
    private static final String scanDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xiami" + File.separator + "audios";

    /**
     * Uses the same single static connection scheme as MusicFileUtils.scanMediaFile, so
     * overlapping calls replace the connection still in use. The folder path is handed to scanFile
     * with the MIME type "audio/mpeg".
     */
    public static void scanMusicFiles() {
        if (PatchProxy.proxy(new Object[0], null, patchRedirect, true, 1708, new Class[0],
                void.class).isSupported) {
            return;
        }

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

                        // Any exception from scanFile is logged and not rethrown. In that case
                        // onScanCompleted, which disconnects, may never run.
                        try{
                            LogUtils.debug("MusicScanUtil", new Object[]{"onMediaScannerConnected"});
                            scanner.scanFile(scanDirectory, "audio/mpeg");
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
                        // Disconnecting and clearing the field lets the next scanMusicFiles start
                        // from a fresh connection.
                        scanner.disconnect();
                        scanner = null;
                    }
                }
        );
        scanner.connect();
    }

    public static ChangeQuickRedirect patchRedirect;
}
