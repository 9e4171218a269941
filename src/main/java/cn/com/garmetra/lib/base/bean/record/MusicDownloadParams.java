/*
 * Holds the URL, target folder and file name for a music download, and instances come only from
 * the static factory.
 */
package cn.com.garmetra.lib.base.bean.record;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class MusicDownloadParams {
    public static ChangeQuickRedirect changeQuickRedirect;
    public String musicUrl;
    public String fileFolder;
    public String fileName;
    /**
     * Private, so callers must go through newMusicDownloadParams.
     */
    private MusicDownloadParams(String musicUrl,String fileFolder,String fileName){
        this.musicUrl = musicUrl;
        this.fileFolder = fileFolder;
        this.fileName = fileName;
    }
    public static MusicDownloadParams newMusicDownloadParams(String musicUrl,String fileFolder,String fileName){
        // Asks the Robust PatchProxy first; when it reports isSupported, its result is returned
        // and the constructor below never runs.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{musicUrl, fileFolder, fileName}, null, changeQuickRedirect, true, 93,
                new Class[]{String.class, String.class, String.class}, MusicDownloadParams.class);
        if (result.isSupported) {
            return (MusicDownloadParams) result.result;
        }
        return new MusicDownloadParams( musicUrl, fileFolder, fileName);
    }
}
